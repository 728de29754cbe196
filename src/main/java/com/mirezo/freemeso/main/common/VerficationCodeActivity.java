/*
 * Collects a four-character verification code in four single-character fields, moving focus
 * forward as characters are typed and back as they are deleted. Submit joins the characters and
 * sends them with the phone number from the launching intent to FreemesoServiceUtil.regist, then
 * opens SetPasswordActivity with the returned tempToken. Resend runs as two chained requests:
 * getTempToken fetches a token under a fresh request id, then getVerifyCode sends that id, the
 * token and the phone. A successful send disables resend for a 60-second TimeCount countdown, and
 * onDestroy cancels any timer still running.
 */
package com.mirezo.freemeso.main.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser;
import com.mirezo.freemeso.romote.GatewayStringParser;
import com.mirezo.freemeso.util.ToastUtil;

import java.util.UUID;

/**
 * Acts as the click listener for the back, submit and resend views, which initView wires up.
 */
public class VerficationCodeActivity extends BaseActivity implements View.OnClickListener{
	private EditText etInput1, etInput4, etInput5, etInput6;
	private ImageView iv_back;
	private TextView tv_go, tv_reset;
	private String mPhone;
	/**
	 * Set by getTempToken before each resend and read again by getVerifyCode, so both requests of
	 * one resend carry the same id.
	 */
	private String verifyRequestId;
	/**
	 * Stays null until a code send succeeds, so onDestroy checks for null before cancelling.
	 */
	private TimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		initView();
		// May be null if the intent has no "phone" extra, and it is passed unchanged to the
		// registration and resend requests.
		mPhone = getIntent().getStringExtra("phone");
	}

	private void initView() {
		iv_back = findViewById(R.id.iv_back);
		etInput1 = findViewById(R.id.et_input_1);
		etInput4 = findViewById(R.id.et_input_4);
		etInput5 = findViewById(R.id.et_input_5);
		etInput6 = findViewById(R.id.et_input_6);
		tv_reset = findViewById(R.id.tv_reset);
		tv_go = findViewById(R.id.tv_go);
		tv_go.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		addListeners();
	}

	private void addListeners() {
		etInput1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Fires when one character is about to be inserted at position 0, as when the
				// first character is typed into the empty field. Focus jumps to the next field
				// while the pending character still lands in this one.
				if (start == 0 && after == 1) {
					etInput4.requestFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etInput4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (start == 0 && after == 1) {
					etInput5.requestFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A character at position 0 was removed, so focus returns to the previous field.
				if (start == 0 && before == 1) {
					etInput1.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etInput5.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (start == 0 && after == 1) {
					etInput6.requestFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (start == 0 && before == 1) {
					etInput4.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etInput6.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The last field has no successor, so typing into it hides the soft keyboard and
				// clears focus from all four fields.
				if (start == 0 && after == 1) {
					if (getBaseContext() != null) {
						InputMethodManager imm = (InputMethodManager) getBaseContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						View view = getCurrentFocus();
						if (imm != null && view != null) {
							IBinder binder = view.getWindowToken();
							if (binder != null) {
								//隐藏软键盘
								imm.hideSoftInputFromWindow(binder, 0);
							}
						}
					}
					etInput1.clearFocus();
					etInput4.clearFocus();
					etInput5.clearFocus();
					etInput6.clearFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (start == 0 && before == 1) {
					etInput5.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Deleting in an already empty field changes no text, so the text watchers never fire.
		// This key listener moves focus back in that case, and returning false leaves the key to
		// the field's normal handling.
		etInput4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {      //监听删除按键
					if (v == etInput4 && etInput4.getText().length() == 0) {
						etInput1.requestFocus();
					}
				}
				return false;
			}
		});
		etInput5.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (v == etInput5 && etInput5.getText().length() == 0) {
						etInput4.requestFocus();
					}
				}
				return false;
			}
		});
		etInput6.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (v == etInput6 && etInput6.getText().length() == 0) {
						etInput5.requestFocus();
					}
				}
				return false;
			}
		});
	}

	private void submit() {
		// Every field must hold exactly one character. If any field is empty, a toast is shown and
		// no request is sent.
		if (etInput1.getText().length() != 1 || etInput4.getText().length() != 1
				|| etInput5.getText().length() != 1 || etInput6.getText().length() != 1) {
			ToastUtil.showToast("验证码输入不完整");
			return;
		}
		// The fields are joined in screen order, so "1", "2", "3", "4" becomes "1234".
		String code = etInput1.getText().toString() +
				etInput4.getText() + etInput5.getText() + etInput6.getText();
		FreemesoServiceUtil.regist(this, mPhone, code, new ServerCallBack<Object>(this, new GatewayModelParser(Object.class)) {
			@Override
			public void onSuccess(int code, Object model) {
				super.onSuccess(code, model);
				if (model != null) {
					// The model's string form is parsed as JSON for "tempToken", which is
					// forwarded with the phone number. A null model leaves the user on this
					// screen.
					String token = JSON.parseObject(model.toString()).getString("tempToken");
					Intent intent = new Intent(VerficationCodeActivity.this,SetPasswordActivity.class);
					intent.putExtra("phone",mPhone);
					intent.putExtra("token",token);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_go:
				submit();
				break;
			case R.id.tv_reset:
				getTempToken();
				break;
			default:
				break;
		}
	}

	private void getTempToken() {
		// A new UUID per resend keeps each token request and its code request paired under their
		// own id.
		verifyRequestId = UUID.randomUUID().toString();
		FreemesoServiceUtil.verifyNewToken(this, verifyRequestId, new ServerCallBack<Object>(this,
				new GatewayStringParser(Object.class)) {
			@Override
			public void onSuccess(int code, Object model) {
				super.onSuccess(code, model);
				if (model != null) {
					// The cast relies on GatewayStringParser producing a String model.
					String token = (String) model;
					getVerifyCode(token);
				}
			}
		});
	}

	private void getVerifyCode(String token) {
		FreemesoServiceUtil.verifyNewCode(this, verifyRequestId, token, mPhone, new ServerCallBack<Object>(
				this, new GatewayStringParser(Object.class)) {
			@Override
			public void onSuccess(int code, Object model) {
				super.onSuccess(code, model);
				// Resend stays disabled until TimeCount.onFinish re-enables it: 60000 ms in 1000
				// ms ticks.
				tv_reset.setEnabled(false);
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating tv_reset after the activity is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_reset.setTextColor(Color.parseColor("#CCCCCC"));
			// Integer division truncates the remaining time, so 59500 ms remaining is shown as
			// 59s.
			tv_reset.setText("重新发送 " + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			tv_reset.setEnabled(true);
			tv_reset.setTextColor(Color.parseColor("#0F73EE"));
			tv_reset.setText("重新发送");
		}
	}
}
