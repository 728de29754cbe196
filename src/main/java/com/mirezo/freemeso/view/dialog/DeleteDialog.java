/*
 * Confirmation dialog for deleting an item that shows a message and, optionally, a preview of a
 * voice recording or a local image. initView chooses the preview from the paths set by the
 * constructor: a recording path wins over an image path, and with neither path the default delete
 * icon stays visible. Confirming dismisses the dialog and then calls the Callback registered
 * through setonStartCallback.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.main.record.RecordTools;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.StringUtil;

/**
 * 删除对话框
 */

public class DeleteDialog extends BaseDialog {
	private Callback mCallback;
	private ImageView iv_delete, iv_icon;
	private LinearLayout ll_record_item;
	private SimpleDraweeView sdv_delete;
	private TextView tv_msg, tv_sure, tv_time;

	/**
	 * Set only by the constructors; the theme constructor leaves all three null, so the message is
	 * empty and no preview is shown.
	 */
	private String msg, mLocalImagePasth, mRecordPath;

	public DeleteDialog(Context context, String msg) {
		super(context);
		this.msg = msg;
	}

	public DeleteDialog(Context context, String msg, String mLocalImagePasth) {
		super(context);
		this.msg = msg;
		this.mLocalImagePasth = mLocalImagePasth;
	}

	/**
	 * @param mRecordPath 语音文件执行路径
	 */
	public DeleteDialog(Context context, String msg, String mLocalImagePasth, String mRecordPath) {
		super(context);
		this.msg = msg;
		this.mLocalImagePasth = mLocalImagePasth;
		this.mRecordPath = mRecordPath;
	}

	public DeleteDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void initView() {

		setCanceledOnTouchOutside(true);

		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		sdv_delete = (SimpleDraweeView) findViewById(R.id.sdv_delete);
		ll_record_item = (LinearLayout) findViewById(R.id.ll_record_item);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_time = (TextView) findViewById(R.id.tv_time);

		// A recording preview hides both image views, and tapping it plays the recording.
		if (StringUtil.notNull(mRecordPath)) {//如果语音文件路径不为空
			ll_record_item.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.GONE);
			sdv_delete.setVisibility(View.GONE);
			ll_record_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordTools.getInstance().startPlayRecord(mRecordPath);
				}
			});
			// Integer division by 1,000,000 truncates, and the +1 makes the shown value at least
			// 1. For example, a duration of 2,500,000 gives 3.
			int time = (int) (RecordTools.getInstance().getDuration(mRecordPath) / 1000000) + 1;
			tv_time.setText(time + "″");//设置持续时间
			// The bubble width grows with length: under 2 it is 45dp, from 2 to 30 it is 45+4*time
			// (10 gives 85dp, 30 gives 165dp), and above 30 it is capped at 180dp.
			if (time < 2) {
				iv_icon.getLayoutParams().width = DeviceUtil.dp2px(45);
			} else {
				if (time > 30)
					iv_icon.getLayoutParams().width = DeviceUtil.dp2px(180);
				else
					iv_icon.getLayoutParams().width = DeviceUtil.dp2px(45 + 4 * time);
			}
		} else {
			// The image branch is reached only when there is no recording path.
			if (StringUtil.notNull(mLocalImagePasth)) {//如果图片路径不为空
				// The file scheme lets the drawee load a local path as a URI.
				Uri mLoadUri = Uri.parse("file://" + mLocalImagePasth);
				// Gives the preview 6dp rounded corners before the image is set.
				GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
						.newInstance(mContext.get().getResources())
						.setRoundingParams(
								RoundingParams.fromCornersRadius(DeviceUtil.dp2px(6)))
						.build();

				sdv_delete.setHierarchy(hierarchy);
				sdv_delete.setImageURI(mLoadUri);

				sdv_delete.setVisibility(View.VISIBLE);
				iv_delete.setVisibility(View.GONE);
			}
		}
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and onDelete runs only if a callback was
				// registered.
				dismiss();
				if (mCallback != null)
					mCallback.onDelete();
			}
		});

	}

	public void setonStartCallback(Callback callback) {
		this.mCallback = callback;
	}

	public interface Callback {
		void onDelete();
	}

	@Override
	public int getContentId() {
		return R.layout.dialog_delete;
	}
}
