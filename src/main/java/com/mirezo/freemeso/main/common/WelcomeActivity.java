/*
 * Shows a splash screen whose logo fades in, then after 1200 ms loads the saved token, uid, name
 * and phone into ConstantValues static fields. If both token and uid are present it opens
 * MainActivity, otherwise NavigationPage, and finishes itself either way. The Handler field holds
 * that delayed step, and onDestroy removes it so leaving the screen early starts no next screen.
 */
package com.mirezo.freemeso.main.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;

/**
 * 启动页类
 *
 */
public class WelcomeActivity extends BaseActivity {
	private SharedPreferences sp;
	private Intent mIntent;
	private ImageView welcome_logo;
	private ImageView welcome_button_logo;
	private Context mContext;
	private static boolean hasInitialization = false;
	private boolean isFirst;
	private int versionCode;
	private long firstTime;
	private long lastTime;
	public static boolean startFromWelcome = false;
	/**
	 * Created during construction on the UI thread, so the delayed navigation runs on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		showWelcome();
		mContext = this;
		noNetStart(1200);
	}

	private void showWelcome() {
		welcome_logo =  findViewById(R.id.welcome_logo);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Puts the logo a third of the way down the screen, for example 640 px on a 1920 px tall
		// display.
		int topMargin = DeviceUtil.getScreenHeight() / 3;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(DeviceUtil.dp2px(50), topMargin, DeviceUtil.dp2px(50), 0);
		welcome_logo.setLayoutParams(layoutParams);
		// The 1500 ms fade outlasts the 1200 ms navigation delay, so the next screen can open
		// before the fade ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
		alphaAnimation.setDuration(1500);
		welcome_logo.setAnimation(alphaAnimation);
	}

	private void noNetStart(long delayTime) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Name and phone are loaded as well, but only token and uid decide which screen
				// opens.
				ConstantValues.CURRENT_TOKEN = SPLightweightDBUtil.getInstance().getStringData("token", null);
				ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
				ConstantValues.CURRENT_NAME = SPLightweightDBUtil.getInstance().getStringData("name", null);
				ConstantValues.CURRENT_PHONE = SPLightweightDBUtil.getInstance().getStringData("phone", null);

				// Both values must pass StringUtil.notNull. A saved token without a uid still
				// routes to NavigationPage.
				if(StringUtil.notNull(ConstantValues.CURRENT_TOKEN) && StringUtil.notNull(ConstantValues.CURRENT_UID)) {
					mIntent = new Intent(WelcomeActivity.this, MainActivity.class);
				}else {
					mIntent = new Intent(WelcomeActivity.this, NavigationPage.class);
				}
				startActivityAndFinish(mIntent);
			}
		}, delayTime);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch on the splash screen unconsumed by this activity.
		return false;
	}

}
