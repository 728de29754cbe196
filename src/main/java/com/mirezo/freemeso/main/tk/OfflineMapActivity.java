/*
 * Lists the stored offline map areas and offers two exits, back and import. onCreate fills the
 * list with every stored area row and hooks both buttons to onClick. onClick sets result 16 only
 * for the import entry, then closes the screen on either button.
 */
package com.mirezo.freemeso.main.tk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.OfflineMapAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.db.OfflineMapModel;

/**
 * The offline map areas. A row's switch shows or hides its outline on the map, and "look"
 * returns 128 with the area's centre. The download entry returns 16, which puts the map into
 * its area-drawing mode.
 */
public class OfflineMapActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        ((TextView) findViewById(R.id.tv_title)).setText("离线地图");
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets all stored rows at creation, so areas added later appear only when the
        // screen is opened again.
        recyclerView.setAdapter(new OfflineMapAdapter(OfflineMapModel.quearyAll(), this));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_import).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back sets no result, so the caller sees the platform default, RESULT_CANCELED.
        if (v.getId() == R.id.tv_import) {
            setResult(16);
        }
        // Both buttons close the screen; only the result differs.
        finish();
    }
}
