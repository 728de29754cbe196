package com.mirezo.freemeso;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.view.dialog.UserDialog;

/**
 * 主页: a bottom bar over one content area. The first tabs show their fragments (added on first
 * use, then shown and hidden); the last two open the survey map and the account dialog.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TABS = {R.id.tv_tab_service, R.id.tv_tab_news, R.id.tv_tab_order,
            R.id.tv_tab_resources, R.id.tv_tab_my, R.id.tv_tab_my_web, R.id.tv_tab_map, R.id.tv_tab_user};
    private static final int[] LABELS = {R.string.str_tab_service, R.string.str_tab_news, R.string.str_tab_order,
            R.string.str_tab_resources, R.string.str_tab_my, R.string.str_tab_my_web, R.string.str_tab_map, R.string.str_tab_user};

    private Fragment[] fragments;
    private LinearLayout ll_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ll_bottom = findViewById(R.id.ll_bottom);
        fragments = new Fragment[]{};
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        updateLanguage();
        select(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tab_user) {
            new UserDialog(this).show();
            return;
        }
        for (int i = 0; i < fragments.length; i++) {
            if (TABS[i] == v.getId()) {
                select(i);
            }
        }
    }

    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (fragments[i].isAdded()) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.add(R.id.fl_main, fragments[i]);
                }
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(i == index ? R.color.blue : R.color.start_grey));
        }
        transaction.commit();
    }

    /**
     * Called after a web page changed the language: the tab labels follow the new locale.
     */
    public void updateLanguage() {
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setText(LABELS[i]);
        }
    }

    /**
     * A web page hides the bottom bar while it shows a second-level page.
     */
    public void showBottonView(boolean show) {
        ll_bottom.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
