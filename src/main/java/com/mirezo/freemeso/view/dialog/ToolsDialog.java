/*
 * Presents a tools menu of four entries. Two entries open screens directly, two hand measurement
 * modes to a listener, and all four close the menu. Taps also record a tracking event through
 * ZhuGeTools, named after the entry.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.main.tk.EmergencyActivity;
import com.mirezo.freemeso.main.tk.ProjTransformActivity;
import com.mirezo.freemeso.util.ZhuGeTools;

public class ToolsDialog extends BaseDialog {

    private LinearLayout ll_change;
    private LinearLayout ll_help;
    private LinearLayout ll_measure_area;
    private LinearLayout ll_measure_line;

    public ToolsDialog(Context context) {
        super(context);
    }

    public ToolsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(true);
        ll_change = (LinearLayout) findViewById(R.id.ll_change);
        ll_measure_line = (LinearLayout) findViewById(R.id.ll_measure_line);
        ll_measure_area = (LinearLayout) findViewById(R.id.ll_measure_area);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        // rl_bg comes from the base dialog; this replaces its background for this menu.
        rl_bg.setBackgroundResource(R.drawable.bg_f7f9ff_10r1);

        ll_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ProjTransformActivity from the held context, then dismisses the menu and
                // records the event.
                Intent intent = new Intent(mContext.get(), ProjTransformActivity.class);
                mContext.get().startActivity(intent);
                dismiss();
                ZhuGeTools.addPointTrack("坐标转换");
            }
        });

        // 测量线
        ll_measure_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the measurement callback runs and the event is recorded.
                // Without one, the tap only closes the menu. The area entry below follows the same
                // rule.
                if(onMeasureClickLinster!=null){
                    onMeasureClickLinster.onMeasureLine();
                    ZhuGeTools.addPointTrack("测量线");
                }
                dismiss();
            }
        });

        // 测量面
        ll_measure_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMeasureClickLinster!=null){
                    onMeasureClickLinster.onMeasureArea();
                    ZhuGeTools.addPointTrack("测量面");
                }
                dismiss();
            }
        });

        // 帮助
        ll_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens EmergencyActivity and records its event before dismissing.
                Intent intent = new Intent(mContext.get(), EmergencyActivity.class);
                mContext.get().startActivity(intent);
                ZhuGeTools.addPointTrack("帮助");
                dismiss();
            }
        });
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_tools;
    }

    public interface OnMeasureClickLinster{
        void onMeasureLine();
        void onMeasureArea();
    }

    public void setOnMeasureClickLinster(OnMeasureClickLinster linster){
        onMeasureClickLinster = linster;
    }

    /**
     * Null until setOnMeasureClickLinster is called. Both measure entries check it before use.
     */
    private OnMeasureClickLinster onMeasureClickLinster;
}
