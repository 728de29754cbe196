package com.mirezo.freemeso.main.my;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;

/**
 * Screen opened from the green stone entry on the my page. It binds five views; only the back
 * arrow responds to taps, and closes the screen.
 */
public class MyGreenStoneActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_delete;
    private TextView tv_count;
    private TextView tv_label;
    private TextView tv_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_green_stone);
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_delete = findViewById(R.id.tv_delete);
        tv_count = findViewById(R.id.tv_count);
        tv_label = findViewById(R.id.tv_label);
        tv_add = findViewById(R.id.tv_add);
        iv_back.setOnClickListener(v -> finish());
    }
}
