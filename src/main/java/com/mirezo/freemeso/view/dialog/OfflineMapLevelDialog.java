/*
 * Lets the user pick a minimum and maximum offline map zoom level with a two-thumb bar, mapping
 * each thumb's position to a level between 1 and 18. The start button dismisses the dialog and
 * passes both levels to the optional callback.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.bar.DoubleHeadedDragonBar;

import com.mirezo.freemeso.R;

public class OfflineMapLevelDialog extends BaseDialog {


    private TextView tv_min;
    private TextView tv_max;
    private DoubleHeadedDragonBar search_bar;
    private TextView tv_start;

    /**
     * These defaults are reported if the user never moves the bar.
     */
    private int min = 1;
    private int max = 18;

    private Callback mCallback;

    public OfflineMapLevelDialog(Context context) {
        super(context);
    }

    public OfflineMapLevelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(true);
        tv_min = findViewById(R.id.tv_min);
        tv_max = findViewById(R.id.tv_max);
        search_bar = findViewById(R.id.search_bar);
        search_bar.setCallBack(new DoubleHeadedDragonBar.DhdBarCallBack(){
            @Override
            public void onEndTouch(float minPre, float maxPre) {
                super.onEndTouch(minPre, maxPre);
                // Scales the position to 0..17 with integer division, then adds 1. For example, 50
                // gives 850/100 = 8, so level 9; 100 gives 17 + 1 = 18.
                min = ((int)(minPre*17f)/100)+1;
                tv_min.setText(min+"级");
                max = ((int)(maxPre*17f)/100)+1;
                tv_max.setText(max+"级");
            }
        });
        search_bar.setMinValue(1);
        search_bar.setMaxValue(100);
        tv_start = findViewById(R.id.tv_start);

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, and the callback is skipped if
                // none was set.
                dismiss();
                if(mCallback != null){
                    mCallback.onStart(min,max);
                }
            }
        });

    }

    public void setonStartCallback(Callback callback){
        this.mCallback = callback;
    }


    @Override
    public int getContentId() {
        return R.layout.dialog_offline_map_level_setting;
    }


    public interface Callback{
        void onStart(int min,int max);
    }

}
