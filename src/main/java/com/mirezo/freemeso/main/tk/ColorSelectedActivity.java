/*
 * Lets the user recolour one of six rows, each showing its stored colour on its second child, and
 * returns the chosen colour to the caller. onCreate sets up the rows through initView, takes the
 * two swatch drawables, titles the screen from the "title" extra and preselects the tkx row.
 * Tapping a row loads its colour into both swatches through setColor, while the picker changes
 * only the pending colour. tv_sure formats the pending colour as #RRGGBB, stores it under the
 * selected row's key, refreshes the ConstantValues colours and returns the string as the "color"
 * result; back and iv_back return the trace colour without saving.
 */
package com.mirezo.freemeso.main.tk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.view.ColorPickerView;

public class ColorSelectedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout ll_tkx, ll_jcl, ll_jzl, ll_xxl, ll_gzl, ll_qtl;
    private View v_current_color, v_select_color;

    private ColorPickerView cpv_color;
    private TextView tv_title, tv_sure, tv_delete;

    /**
     * Backgrounds of the two swatch views, cast in onCreate; the current swatch shows the selected
     * row's stored colour and the select swatch shows the pending one.
     */
    private GradientDrawable gd_current_color, gd_select_color;
    private String color;
    /**
     * The pending colour as an ARGB int, written by setColor and by the picker, and saved only
     * when tv_sure is tapped.
     */
    private int selectColor;
    /**
     * The row most recently passed to setColor; tv_sure writes the pending colour to this row.
     */
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colocr_selected);
        initView();
        // Must come after initView, which finds the swatch views, and before setColor, which
        // paints these drawables; the cast throws if a swatch background is not a
        // GradientDrawable.
        gd_current_color = (GradientDrawable) v_current_color.getBackground();
        gd_select_color = (GradientDrawable) v_select_color.getBackground();
        color = getIntent().getStringExtra("color");
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        // A malformed "color" extra makes Color.parseColor throw.
        if (StringUtil.notNull(color)) {
            selectColor = Color.parseColor(color);
            gd_select_color.setColor(selectColor);
            gd_current_color.setColor(selectColor);
        }
        // Preselects the tkx row, so linearLayout is never null when tv_sure is tapped. This call
        // also repaints both swatches and the pending colour with the tkx colour, replacing the
        // one set just above.
        setColor(ll_tkx);
    }


    /**
     * 初始化
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        v_current_color = findViewById(R.id.v_current_color);
        v_select_color = findViewById(R.id.v_select_color);
        cpv_color = findViewById(R.id.cpv_color);
        tv_sure = findViewById(R.id.tv_sure);

        iv_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        cpv_color.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, int what, float offset) {
                // Updates only the pending colour and its swatch, leaving the current swatch on
                // the row's stored colour so the two can be compared.
                selectColor = color;
                gd_select_color.setColor(selectColor);
            }
        });

        tv_title = findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);

        ll_tkx = findViewById(R.id.ll_tkx);
        ll_tkx.setOnClickListener(this);
        ll_jcl = findViewById(R.id.ll_jcl);
        ll_jcl.setOnClickListener(this);
        ll_jzl = findViewById(R.id.ll_jzl);
        ll_jzl.setOnClickListener(this);
        ll_xxl = findViewById(R.id.ll_xxl);
        ll_xxl.setOnClickListener(this);
        ll_gzl = findViewById(R.id.ll_gzl);
        ll_gzl.setOnClickListener(this);
        ll_qtl = findViewById(R.id.ll_qtl);
        ll_qtl.setOnClickListener(this);
        // Child 1 of each row carries the row's colour string as its tag and also shows it as its
        // background; setColor parses this tag, so a tag that is not a valid colour string makes
        // it throw.
        ll_tkx.getChildAt(1).setTag(ConstantValues.CURRENT_TRACE_COLOR);
        ll_tkx.getChildAt(1).setBackgroundColor(Color.parseColor(ConstantValues.CURRENT_TRACE_COLOR));
        ll_jcl.getChildAt(1).setTag(ConstantValues.CURRENT_COLOR_JCL);
        ll_jcl.getChildAt(1).setBackgroundColor(Color.parseColor(ConstantValues.CURRENT_COLOR_JCL));
        ll_jzl.getChildAt(1).setTag(ConstantValues.CURRENT_COLOR_JZL);
        ll_jzl.getChildAt(1).setBackgroundColor(Color.parseColor(ConstantValues.CURRENT_COLOR_JZL));
        ll_xxl.getChildAt(1).setTag(ConstantValues.CURRENT_COLOR_XXL);
        ll_xxl.getChildAt(1).setBackgroundColor(Color.parseColor(ConstantValues.CURRENT_COLOR_XXL));
        ll_gzl.getChildAt(1).setTag(ConstantValues.CURRENT_COLOR_GZL);
        ll_gzl.getChildAt(1).setBackgroundColor(Color.parseColor(ConstantValues.CURRENT_COLOR_GZL));
        ll_qtl.getChildAt(1).setTag(ConstantValues.CURRENT_COLOR_QTL);
        ll_qtl.getChildAt(1).setBackgroundColor(Color.parseColor(ConstantValues.CURRENT_COLOR_QTL));
        // Each row background is cast to GradientDrawable and given a 2 dp corner radius,
        // converted to pixels.
        GradientDrawable drawable_tkx = (GradientDrawable) ll_tkx.getBackground();
        drawable_tkx.setCornerRadius(DeviceUtil.dp2px(2));
        GradientDrawable drawable_jcl = (GradientDrawable) ll_jcl.getBackground();
        drawable_jcl.setCornerRadius(DeviceUtil.dp2px(2));
        GradientDrawable drawable_jzl = (GradientDrawable) ll_jzl.getBackground();
        drawable_jzl.setCornerRadius(DeviceUtil.dp2px(2));
        GradientDrawable drawable_xxl = (GradientDrawable) ll_xxl.getBackground();
        drawable_xxl.setCornerRadius(DeviceUtil.dp2px(2));
        GradientDrawable drawable_gzl = (GradientDrawable) ll_gzl.getBackground();
        drawable_gzl.setCornerRadius(DeviceUtil.dp2px(2));
        GradientDrawable drawable_qtl = (GradientDrawable) ll_qtl.getBackground();
        drawable_qtl.setCornerRadius(DeviceUtil.dp2px(2));

    }

    @Override
    public void onBackPressed() {
        // Returns the tkx colour as the result, the same as the iv_back branch does. The result is
        // set before finish(), which hands it to the caller.
        Intent intent = new Intent();
//颜色
        intent.putExtra("color", ConstantValues.CURRENT_TRACE_COLOR);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns the current trace colour without saving, so a colour that was picked but not
            // confirmed with tv_sure is dropped.
            case R.id.iv_back:
                Intent intent = new Intent();
//颜色
                intent.putExtra("color", ConstantValues.CURRENT_TRACE_COLOR);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Row taps only move the selection and load that row's colour; nothing is stored until
            // tv_sure is tapped.
            case R.id.ll_gzl:
                setColor(ll_gzl);
                break;
            case R.id.ll_jcl:
                setColor(ll_jcl);
                break;
            case R.id.ll_jzl:
                setColor(ll_jzl);
                break;
            case R.id.ll_qtl:
                setColor(ll_qtl);
                break;
            case R.id.ll_tkx:
                setColor(ll_tkx);
                break;
            case R.id.ll_xxl:
                setColor(ll_xxl);
                break;
            case R.id.tv_sure:
                // Masking keeps the RGB bits and drops alpha: a selectColor of 0xFF3366CC becomes
                // 0x3366CC and formats as "#3366CC", always six upper-case hex digits.
                String sColor = String.format("#%06X", (0xFFFFFF & selectColor));
                linearLayout.getChildAt(1).setBackgroundColor(selectColor);
                // The row background set by setColor is cast to GradientDrawable again so the 2 dp
                // radius can be reapplied.
                GradientDrawable drawable_selected = (GradientDrawable) linearLayout.getBackground();
                drawable_selected.setCornerRadius(DeviceUtil.dp2px(2));
                // Stored under "color_" followed by the row's own tag; readAllColor reads back the
                // keys color_tkx through color_qtl.
                SPLightweightDBUtil.getInstance().saveStringData("color_" + linearLayout.getTag(), sColor);
                // Runs after the save, so a row tag that matches one of those six names is
                // reflected in ConstantValues.
                readAllColor();
                // The caller receives the same six-digit string that was stored.
                setResult(RESULT_OK, new Intent().putExtra("color", sColor));
                finish();
                break;
        }
    }

    /**
     * Reloads the six static ConstantValues colour strings from the store, passing each current
     * value as the second argument; because the fields are static, the assigned values remain
     * after this activity finishes.
     */
    private void readAllColor() {
        ConstantValues.CURRENT_TRACE_COLOR = SPLightweightDBUtil.getInstance().getStringData("color_tkx", ConstantValues.CURRENT_TRACE_COLOR);
        ConstantValues.CURRENT_COLOR_JCL = SPLightweightDBUtil.getInstance().getStringData("color_jcl", ConstantValues.CURRENT_COLOR_JCL);
        ConstantValues.CURRENT_COLOR_JZL = SPLightweightDBUtil.getInstance().getStringData("color_jzl", ConstantValues.CURRENT_COLOR_JZL);
        ConstantValues.CURRENT_COLOR_XXL = SPLightweightDBUtil.getInstance().getStringData("color_xxl", ConstantValues.CURRENT_COLOR_XXL);
        ConstantValues.CURRENT_COLOR_GZL = SPLightweightDBUtil.getInstance().getStringData("color_gzl", ConstantValues.CURRENT_COLOR_GZL);
        ConstantValues.CURRENT_COLOR_QTL = SPLightweightDBUtil.getInstance().getStringData("color_qtl", ConstantValues.CURRENT_COLOR_QTL);
    }


    /**
     * Shows the row's stored colour in both swatches and takes it as the pending colour, and marks
     * only that row as selected. The row then becomes the target that tv_sure writes to.
     */
    private void setColor(LinearLayout row) {
        // Parses the tag set in initView; for example, a tag of "#FF0000" gives 0xFFFF0000, with
        // full alpha.
        int color = Color.parseColor(row.getChildAt(1).getTag().toString());
        gd_current_color.setColor(color);
        selectColor = color;
        gd_select_color.setColor(color);
        // All six rows are reset before the chosen one is marked, so exactly one row shows the
        // selected background.
        ll_tkx.setBackgroundResource(R.drawable.bg_color_unselect_4r);
        ll_jcl.setBackgroundResource(R.drawable.bg_color_unselect_4r);
        ll_jzl.setBackgroundResource(R.drawable.bg_color_unselect_4r);
        ll_xxl.setBackgroundResource(R.drawable.bg_color_unselect_4r);
        ll_gzl.setBackgroundResource(R.drawable.bg_color_unselect_4r);
        ll_qtl.setBackgroundResource(R.drawable.bg_color_unselect_4r);
        row.setBackgroundResource(R.drawable.bg_color_select_4r);
        linearLayout = row;
    }
}
