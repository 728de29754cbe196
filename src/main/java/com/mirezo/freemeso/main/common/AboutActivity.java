/*
 * Shows the app's version from the package manager on a screen whose back icon closes it.
 */
package com.mirezo.freemeso.main.common;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Reads the versionName of this app's own package, which the format string
            // str_about_version puts into the text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.str_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps its text from the layout.
            e.printStackTrace();
        }
    }
}
