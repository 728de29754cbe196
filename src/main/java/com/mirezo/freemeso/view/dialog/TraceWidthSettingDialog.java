/*
 * Lets the user pick a trace width on a SeekBar, starting from the value given to the constructor.
 * The chosen value is returned through a callback when the start button is pressed.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirezo.freemeso.R;

public class TraceWidthSettingDialog extends BaseDialog {

    private SeekBar search_bar;
    private TextView tv_start;

    private float mCurrentProgress;

    public TraceWidthSettingDialog(Context context, float currentProgress) {
        super(context);
        this.mCurrentProgress = currentProgress;
    }

    public TraceWidthSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_trace_width_setting;
    }

    @Override
    public void initView() {
        search_bar = (SeekBar) findViewById(R.id.search_bar);
        tv_start = (TextView) findViewById(R.id.tv_start);
        // The float is truncated to an int for the SeekBar, so 3.7 starts the bar at 3. The theme
        // constructor leaves the value at 0.
        search_bar.setProgress((int) mCurrentProgress);

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs. The int progress is widened to
                // float, so 3 arrives as 3.0.
                dismiss();
                if(mCallback!=null){
                    mCallback.onStart(search_bar.getProgress());
                }
            }
        });
    }


    public void setonStartCallback(Callback callback) {
        this.mCallback = callback;
    }
    private Callback mCallback;

    public interface Callback {

        void onStart(float progress);
    }
}
