/*
 * Turns a permission request into an Observable that emits Permission results and then completes.
 * Nothing happens until subscription. On subscribe, the permissions not yet held are collected. If
 * none are missing, results are emitted at once. Otherwise only the missing ones are passed to a
 * RequestFragment. The fragment is found or added under TAG and hands the system's answer back
 * through Result. deliver then shapes the answers either per permission or as one combined
 * Permission.
 */
package com.mirezo.freemeso.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks the system for runtime permissions through a headless fragment and emits the results.
 * Permissions that are already granted are emitted at once, without a system request.
 */
public class RxPermissions {

    /**
     * Fragment tag, so repeated requests reuse one headless fragment.
     */
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;
    private final FragmentManager mFragmentManager;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        // Uses the platform fragment manager, which matches RequestFragment's base class.
        mFragmentManager = activity.getFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        mActivity = fragment.getActivity();
        mFragmentManager = fragment.getChildFragmentManager();
    }

    /**
     * One result per permission, in the order given.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return request(false, permissions);
    }

    /**
     * One result for all: granted only when every permission is.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return request(true, permissions);
    }

    /**
     * Checks run at subscription time, so each subscription sees the current grant state.
     */
    private Observable<Permission> request(final boolean combined, final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        missing.add(permission);
                    }
                }
                // A null denied list tells deliver that everything is granted.
                if (missing.isEmpty()) {
                    deliver(emitter, combined, permissions, null);
                    return;
                }
                // Only the missing permissions are asked for; permissions already held are never
                // in denied and so count as granted.
                fragment().request(missing.toArray(new String[0]), new Result() {
                    @Override
                    public void onResult(String[] asked, int[] grantResults) {
                        List<String> denied = new ArrayList<>();
                        for (int i = 0; i < asked.length; i++) {
                            // A missing grant entry counts as a denial, e.g. an empty result array
                            // denies every asked permission.
                            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                denied.add(asked[i]);
                            }
                        }
                        deliver(emitter, combined, permissions, denied);
                    }
                });
            }
        });
    }

    private void deliver(ObservableEmitter<Permission> emitter, boolean combined, String[] permissions, List<String> denied) {
        if (combined) {
            // Combined: granted only if nothing was denied.
            boolean granted = denied == null || denied.isEmpty();
            boolean rationale = false;
            if (denied != null) {
                for (String permission : denied) {
                    // The rationale is true if any denied permission has one.
                    rationale |= mActivity.shouldShowRequestPermissionRationale(permission);
                }
            }
            // Names are joined in the order given, e.g. "a, b".
            emitter.onNext(new Permission(TextUtils.join(", ", permissions), granted, rationale));
        } else {
            for (String permission : permissions) {
                // Each permission is granted unless it appears in the denied list.
                boolean granted = denied == null || !denied.contains(permission);
                emitter.onNext(new Permission(permission, granted,
                        !granted && mActivity.shouldShowRequestPermissionRationale(permission)));
            }
        }
        // Completes after the results, so subscribers get a finite stream.
        emitter.onComplete();
    }

    private boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RequestFragment fragment() {
        RequestFragment fragment = (RequestFragment) mFragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            mFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before requestPermissions is called
            // on it.
            mFragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    interface Result {
        void onResult(String[] permissions, int[] grantResults);
    }

    /**
     * Headless fragment that owns the system request and hands its answer back.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        /**
         * Holds one pending callback; a second request before the answer replaces the first
         * callback.
         */
        private Result mResult;

        void request(String[] permissions, Result result) {
            mResult = result;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Answers with another request code are ignored.
            if (requestCode == REQUEST_CODE && mResult != null) {
                Result result = mResult;
                // Cleared before the call, so a repeated delivery cannot fire the same callback
                // twice.
                mResult = null;
                result.onResult(permissions, grantResults);
            }
        }
    }
}
