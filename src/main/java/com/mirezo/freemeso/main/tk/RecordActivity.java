/*
 * Shows the record layout and looks up its record and stop text views; no click handling or other
 * behavior is attached to them here.
 */
package com.mirezo.freemeso.main.tk;

import android.os.Bundle;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;

public class RecordActivity extends BaseActivity{

    private TextView tv_record,tv_stop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        tv_record = (TextView)findViewById(R.id.tv_record);
        tv_stop = (TextView)findViewById(R.id.tv_stop);
    }
}
