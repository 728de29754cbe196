/*
 * Dialog for recording a voice note tied to the pid given to the constructor.
 * AudioRecorderButton's start, cancel and finish events drive the shared RecordTools instance, and
 * a finished recording is stored as a ProjectPointFileModel row. onCreate sets the layout and
 * calls init only while the weakly held context is still available. init links the button events
 * to RecordTools, feeds recording volume into RecorderView and saves the file when RecordTools
 * reports endRecord. It then sizes the window to full width and centres it.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.main.record.RecordTools;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.AudioRecorderButton;
import com.mirezo.freemeso.view.RecorderView;

import java.lang.ref.WeakReference;

/**
 * 录音Dialog
 */

public class RecorderDialog extends Dialog {
    /**
     * Weak reference to the context. onCreate checks it once; the callbacks in init call get()
     * directly.
     */
    protected WeakReference<Context> mContext;
    private AudioRecorderButton tv_speak;
    private ImageView iv_mic;
    private RecorderView recorderView;
    /**
     * Copied onto each saved recording. The themeResId constructor leaves it null.
     */
    private String pid;

    public RecorderDialog(Context context,String pid) {
        // Uses the fixed dialog_theme style; the other constructor takes its theme from the
        // caller.
        super(context,R.style.dialog_theme);
        this.mContext = new WeakReference<>(context);
        this.pid = pid;
    }
    public RecorderDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorder);
        Context context = mContext.get();
        // If the context has already been collected, the dialog closes instead of binding its
        // views.
        if (context != null) {
            init(context);
        } else {
            dismiss();
        }
    }

    /**
     * 初始化
     */
    protected void init(Context context) {
        setCanceledOnTouchOutside(false);
        tv_speak = findViewById(R.id.tv_speak);
        iv_mic = findViewById(R.id.iv_mic);
        recorderView = findViewById(R.id.recorderView);

        tv_speak.setmRecorderListener(new AudioRecorderButton.RecorderListener() {
            @Override
            public void onStart() {
                iv_mic.setImageResource(R.drawable.icon_mic_speaking);
                ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_start_recorder));
                // Recording starts in RecordTools when the button reports onStart, and volume
                // samples then arrive through Recording below.
                RecordTools.getInstance().startRecord();
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_cancel_recorder));
                iv_mic.setImageResource(R.drawable.icon_mic);
                // Cancel drops the take; only onFinish calls endRecord, which saves it.
                RecordTools.getInstance().pauseRecord();
                // Sets the displayed level back to 0 once recording stops.
                recorderView.setCurrentDB(0);
            }

            @Override
            public void onFinish(float seconds) {
                iv_mic.setImageResource(R.drawable.icon_mic);
                ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_recorder_finish));
                RecordTools.getInstance().endRecord();
                recorderView.setCurrentDB(0);
            }
        });

        // The listener is set on the shared RecordTools instance and captures this dialog's views
        // and pid.
        RecordTools.getInstance().setmRecordListener(new RecordTools.RecordListener() {


            @Override
            public void Recording(float volume) {//录音过程中 ,
                // Each volume sample updates the level shown by RecorderView.
                recorderView.setCurrentDB(volume);
            }

            @Override
            public void startRecord() {//录音开始

            }

            @Override
            public void pauseRecord() {

            }

            @Override
            public void endRecord(String filePath) {
                ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_recorder_success) );
                // Saved with type 1, status 0, this dialog's pid and whatever
                // ConstantValues.CURRENT_PROJECT_ID holds when the file path arrives.
                ProjectPointFileModel fileModel = new ProjectPointFileModel();
                fileModel.setPid(pid);
                fileModel.setType(1);
                fileModel.setPath(filePath);
                fileModel.setStatus(0);
                fileModel.setProject_id(ConstantValues.CURRENT_PROJECT_ID);
                ProjectPointFileModel.insert(fileModel);
            }

            @Override
            public void playRecording(String state, String filePath) {

            }

            @Override
            public void startPlayRecord() {

            }

            @Override
            public void pausePlayRecord() {

            }

            @Override
            public void endPlayRecord() {

            }

        });

        initWindowParams();
        // This later call overrides the false set at the start of init, so a touch outside does
        // cancel the dialog.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Full width, content height and centred, with the decor padding removed so the layout reaches
     * the screen edges.
     */
    protected void initWindowParams() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
            }
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Set by setOnConfirmClickListener. Its params argument lets a caller pass any extra values
     * along with the view.
     */
    protected OnConfirmClickListener onConfirmClickListener;

    public interface OnConfirmClickListener {
        void onConfirmClick(View view, Object... params);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    /**
     * Set by setOnCancelClickListener and receives the clicked view.
     */
    protected OnCancelClickListener onCancelClickListener;

    public interface OnCancelClickListener {
        void onCancelClick(View view);
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.onCancelClickListener = listener;
    }

}
