/*
 * Dialog for creating a new project: the user types a project name, and the callback receives that
 * name together with a user identity from the lightweight store. initView fills the user field
 * from the stored name for display. The identity that is sent is read from the store again at
 * click time, not taken from that field, so edits to the field have no effect.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;

/**
 * 新建项目对话框
 */

public class BuildProgectDialog extends BaseDialog {
	private Callback mCallback;
	private EditText et_name, et_user;
	private TextView tv_start;

	public BuildProgectDialog(Context context) {
		super(context);
	}

	public BuildProgectDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void initView() {

		et_name = (EditText) findViewById(R.id.et_name);
		et_user = (EditText) findViewById(R.id.et_user);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the project name is required; an empty name shows a toast and keeps the
				// dialog open.
				if (StringUtil.isNull(et_name.getText().toString())) {
					ToastUtil.showToast(mContext.get().getResources()
							.getString(R.string.str_map_line_att_add_all_msg));
					return;
				}

				// The dialog is dismissed before the callback runs, and it also closes when no
				// callback is registered.
				dismiss();
				if (mCallback != null) {
					//获取名字或电话号码
					String userName = SPLightweightDBUtil.getInstance()
							.getStringData("name", ConstantValues.CURRENT_NAME);
					// The stored name is used when present; otherwise the stored phone is used.
					// For example, with an empty stored name and a stored phone, the phone becomes
					// the user argument.
					mCallback.onStart(et_name.getText().toString(),
							StringUtil.isNull(userName)?SPLightweightDBUtil.getInstance()
									.getStringData("phone",
											ConstantValues.CURRENT_PHONE):userName);
				}
			}
		});
		// Display only: the stored name pre-fills the user field, and it may be empty.
		String name = SPLightweightDBUtil.getInstance().getStringData(
				"name", ConstantValues.CURRENT_NAME);
		et_user.setText(name);

	}

	public void setonStartCallback(Callback callback) {
		this.mCallback = callback;
	}

	public interface Callback {
		void onStart(String name, String user);
	}

	@Override
	public int getContentId() {
		return R.layout.dialog_build_progect;
	}
}
