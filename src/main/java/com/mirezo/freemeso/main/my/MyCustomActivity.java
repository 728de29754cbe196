package com.mirezo.freemeso.main.my;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;

/**
 * Screen opened from the custom entry on the my page. It only binds the back and delete views from
 * its layout; the back arrow closes it.
 */
public class MyCustomActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_custom);
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_delete = findViewById(R.id.tv_delete);
        iv_back.setOnClickListener(v -> finish());
    }
}
