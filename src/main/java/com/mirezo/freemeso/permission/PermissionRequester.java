/*
 * Runs one runtime-permission request configured through Builder. request first checks the host,
 * permissions and callback. It then calls requestAction directly when
 * PermissionUtil.checkGrantCombine returns true, and otherwise shows a purpose tip first. Each
 * emitted Permission result goes to the callback's onGrant or onDeny, optionally through a
 * SecondTip. A boolean stored under the purpose tag remembers whether the last prompt was refused,
 * so the next attempt shows the second purpose dialog that leads to settings. Below API 23 the
 * check is handed to CompatBelow23, and cancel disposes the active subscription.
 */
package com.mirezo.freemeso.permission;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mirezo.freemeso.util.SharedPreferencesUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限请求
 */
public class PermissionRequester {

	private static final String TAG = PermissionRequester.class.getSimpleName();

	public static final int MODE_COMBINE = 0;
	public static final int MODE_EACH = 1;

	/**
	 * Limits setMode to MODE_COMBINE or MODE_EACH; CLASS retention keeps the annotation in class
	 * files for lint but not at runtime.
	 */
	@IntDef({MODE_COMBINE, MODE_EACH})
	@Retention(RetentionPolicy.CLASS)
	@interface ModeDef {
	}
	/**
	 * Static, so a factory replaced through setFactory or setPurposeFactory applies to every
	 * request made afterwards.
	 */
	private static PermissionSecondTipFactory sFactory = new DefaultSecondTipFactory();
	private static PermissionPurposeTipFactory sPurposeFactory = new DefaultPurposeTipFactory();

	private RxPermissions mRxPermissions;
	private String[] mPermissions;  // 权限字符串数组
	private PermissionCallback mCallback;
	private int mMode; // 权限请求方式
	private Context mContext;

	private String mPurposeTips;
	private String mPurposeTag;
	private SecondTip mSecondTip; // 第二次提示
    private Disposable mDisposable;
	private Builder mBuilder;

	private PermissionRequester(Set<String> permissions, PermissionCallback callback,
	                            int mode, FragmentActivity activity, Fragment fragment,
								String purposeTips, Builder builder) {
		mCallback = callback;
		mMode = mode;
		mPurposeTips = purposeTips;
		mBuilder = builder;
		init(permissions, activity, fragment);
	}

	public static void setDebug(boolean debug) {
		PermissionUtil.setDebug(debug);
	}

	/**
	 * 获取SecondTip生产工厂类
	 */
	static PermissionSecondTipFactory getFactory() {
		return sFactory;
	}

	/**
	 * 设置SecondTip生产工厂类
	 */
	public static void setFactory(PermissionSecondTipFactory factory) {
		sFactory = factory;
	}

	/**
	 * 获取PurposeTip生产工厂类
	 */
	static PermissionPurposeTipFactory getPurposeFactory() {
		return sPurposeFactory;
	}

	/**
	 * 设置PurposeTip生产工厂类
	 */
	public static void setPurposeFactory(PermissionPurposeTipFactory factory) {
		sPurposeFactory = factory;
	}

	/**
	 * A fragment takes precedence when both hosts are set; with neither, mRxPermissions stays null
	 * and request only logs and returns.
	 */
	private void init(Set<String> permissions, FragmentActivity activity, Fragment fragment) {
		if (fragment != null) {
			mRxPermissions = new RxPermissions(fragment);
			mContext = fragment.getActivity();
			mSecondTip = new SecondTip(fragment);
		} else if (activity != null) {
			mRxPermissions = new RxPermissions(activity);
			mContext = activity;
			mSecondTip = new SecondTip(activity);
		}

		// NeedContext callbacks receive the context and the builder's custom message before any
		// request is made.
		if (null != mCallback && mCallback instanceof NeedContext) {
			((NeedContext) mCallback).setContext(mContext);
			((NeedContext) mCallback).setCustomTip(mBuilder.customMsg);
		}

		// The set has already collapsed duplicate names, but HashSet keeps no order, so the array
		// order is arbitrary.
		mPermissions = permissions.toArray(new String[]{});
	}

	/**
	 * 申请权限
	 */
	public void request() {

		// Each guard logs and returns without invoking the callback, so a misconfigured requester
		// reports nothing to the caller.
		if (null == mRxPermissions) {
			PermissionUtil.logError("activity androidx fragment is null");
			return;
		}

		if (null == mPermissions || mPermissions.length <= 0) {
			PermissionUtil.logError("permissions is null or empty");
			return;
		}

		if (null == mCallback) {
			PermissionUtil.logError("callback is null");
			return;
		}

		if (PermissionUtil.checkGrantCombine(mContext, mPermissions)) {
			requestAction();
		} else {
			purposeDialogAction();
		}
	}

	/**
	 * 使用对话框提示权限用途(可以使用也可不使用)
	 */
	private void purposeDialogAction() {
		// The tag keys the stored refusal flag; an empty tag disables both reading and writing
		// that flag below.
		mPurposeTag = PermissionUtil.getPurposeTag(mPermissions);
		final String purpose = PermissionUtil.getPurposeTips(mContext, mPurposeTips, mPermissions);
		final List<String> permissions = Arrays.asList(mPermissions);

        // With no purpose text there is nothing to explain, so the system request starts directly.
        if (TextUtils.isEmpty(purpose)) {
            requestAction();
            return;
        }

        // A missing key defaults to true, so the first request shows the normal dialog; only a
        // stored false switches to the second dialog.
        boolean showSecondTip = false;
        if (!TextUtils.isEmpty(mPurposeTag)) {
            showSecondTip = !SharedPreferencesUtil.getBool(
                    mContext, "mmkv_permission", mPurposeTag, true);
        }
        if (showSecondTip) {
            getPurposeFactory().showSecond(
                    mContext, permissions, purpose,
                    new PermissionPurposeTipCallback() {
                        @Override
                        public void onConfirm() {
                            // Opens the app's settings without calling the callback, so no grant
                            // or deny is reported from this path.
                            PermissionUtil.gotoPermissionSetting(mContext);
                        }

                        @Override
                        public void onCancel() {
                            mCallback.onDeny(Arrays.asList(mPermissions), false);
                        }
                    });
        } else {
            getPurposeFactory().show(mContext, permissions, purpose,
                    new PermissionPurposeTipCallback() {
                        @Override
                        public void onConfirm() {
                            requestAction();
                        }

                        @Override
                        public void onCancel() {
                            // Storing false makes the next request for the same tag show the
                            // second dialog instead.
                            mCallback.onDeny(Arrays.asList(mPermissions), false);
                            if (!TextUtils.isEmpty(mPurposeTag)) {
                                SharedPreferencesUtil.putBool(
                                        mContext, "mmkv_permission", mPurposeTag, false);
                            }
                        }
                    });
        }

	}

	public void requestAction() {
		// Below API 23 permissions are granted at install time, so no runtime request is made.
		if (Build.VERSION.SDK_INT < 23) {
			new CompatBelow23(mContext, mBuilder, mSecondTip).check();
		} else {
			// In combined mode one result covers all permissions, while in each mode the callback
			// can be called once per permission.
			Observable<Permission> observable = (mMode == MODE_COMBINE) ?
					mRxPermissions.requestEachCombined(mPermissions) :
					mRxPermissions.requestEach(mPermissions);

			mDisposable = observable.subscribe(new Consumer<Permission>() {
				@Override
				public void accept(Permission p) throws Exception {
					// The split on ", " expects a combined result's name to list the permissions
					// joined that way; a single name gives a one-element list.
					List<String> permissions = Arrays.asList(p.name.split(", "));

					if (p.granted) {
						mCallback.onGrant(permissions);
						// Storing true clears an earlier refusal, so the next request shows the
						// normal purpose dialog.
						if (!TextUtils.isEmpty(mPurposeTag)) {
							SharedPreferencesUtil.putBool(
                                    mContext, "mmkv_permission", mPurposeTag, true);
						}

					} else {

					    if (mBuilder.secondTipEnable) {
							// With no rationale left to show, as after "don't ask again", the
							// second tip offers the settings; cancelling it reports the denial.
							if (!p.shouldShowRequestPermissionRationale) {
								mSecondTip.showTip(permissions, mCallback, true, mBuilder.customMsg);
							} else {
								// The rationale can still be shown, so this is a plain denial
								// reported with false.
								mCallback.onDeny(permissions, false);
							}
							if (!TextUtils.isEmpty(mPurposeTag)) {
								SharedPreferencesUtil.putBool(
                                        mContext, "mmkv_permission", mPurposeTag, false);
							}

						} else {
							// The second argument is the inverse of
							// shouldShowRequestPermissionRationale.
							mCallback.onDeny(permissions, !p.shouldShowRequestPermissionRationale);
							if (!TextUtils.isEmpty(mPurposeTag)) {
								SharedPreferencesUtil.putBool(
                                        mContext, "mmkv_permission", mPurposeTag, false);
							}
						}
					}
				}
			});
		}
	}

	public void cancel() {
		// Calling cancel before requestAction, or calling it twice, does nothing because a null or
		// already-disposed subscription is skipped.
		if (mDisposable != null && !mDisposable.isDisposed()) {
			mDisposable.dispose();
		}
	}

	/**
	 * Builder
	 */
	public static class Builder {

		/**
		 * Starts empty; building without addPermission yields an empty array, so request logs and
		 * returns.
		 */
		private Set<String> permissions = new HashSet<>();

		private PermissionCallback callback;

		/**
		 * Defaults to 0, which is MODE_COMBINE.
		 */
		private int mode;

		private FragmentActivity activity;

		private Fragment fragment;

		private String purposeTips;
		/**
		 * Defaults to false, so denials go straight to onDeny unless enabled.
		 */
		private boolean secondTipEnable;    // 是否启用secondTip
		private String customMsg;

		public Builder(@NonNull FragmentActivity activity) {
			this.activity = activity;
		}

		public Builder(@NonNull Fragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Passing this lets the requester read secondTipEnable and customMsg when results arrive,
		 * so changing them after build still takes effect. The permission set, however, is copied
		 * into an array during init, so a later addPermission has no effect on this requester.
		 */
		public PermissionRequester build() {
			return new PermissionRequester(permissions, callback, mode,
                    activity, fragment, purposeTips, this);
		}

		/**
		 * Adding a name that is already present leaves the set unchanged.
		 */
		public Builder addPermission(@NonNull String... permission) {
			this.permissions.addAll(Arrays.asList(permission));
			return this;
		}

		public Builder addPurposeTips(@NonNull String tips) {
			this.purposeTips = tips;
			return this;
		}

		public Builder setCallback(@NonNull PermissionCallback callback) {
			this.callback = callback;
			return this;
		}

		public Builder setMode(@ModeDef int mode) {
			this.mode = mode;
			return this;
		}

		public Builder setSecondTipEnable(boolean enable) {
			this.secondTipEnable = enable;
			return this;
		}

		public Builder setCustomMsg(@Nullable String msg) {
			customMsg = msg;
			return this;
		}

		Set<String> getPermissions() {
			return permissions;
		}

		PermissionCallback getCallback() {
			return callback;
		}

		int getMode() {
			return mode;
		}

		FragmentActivity getActivity() {
			return activity;
		}

		Fragment getFragment() {
			return fragment;
		}

		boolean isSecondTipEnable() {
			return secondTipEnable;
		}

		String getCustomMsg() {
			return customMsg;
		}
	}
}
