/*
 * Runs the main screen: onCreate builds the six tab fragments, wires every bottom-bar view to
 * onClick and selects tab 0. TABS and LABELS are parallel arrays indexed by tab. Their first six
 * entries also index fragments, while the last two tabs have no fragment. select switches
 * fragments inside one transaction and recolours the labels. updateLanguage and showBottonView are
 * called from outside to refresh the labels and to hide or show the bar.
 */
package com.mirezo.freemeso;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.my.MyMainFragment;
import com.mirezo.freemeso.main.news.NewsMainFragment;
import com.mirezo.freemeso.main.services.ServiceMainFragment;
import com.mirezo.freemeso.main.tk.TKMapActivity;
import com.mirezo.freemeso.view.dialog.UserDialog;
import com.mirezo.freemeso.view.webview.JsBridgeWebFragment;

/**
 * 主页: a bottom bar over one content area. Six tabs show the home, news and "my" fragments and the
 * web pages of the work-order, resources and "my" templates (each added on first use, then shown
 * and hidden); the last two open the survey map and the account dialog.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order matters: index i here, in LABELS and in fragments must name the same tab.
     */
    private static final int[] TABS = {R.id.tv_tab_service, R.id.tv_tab_news, R.id.tv_tab_order,
            R.id.tv_tab_resources, R.id.tv_tab_my, R.id.tv_tab_my_web, R.id.tv_tab_map, R.id.tv_tab_user};
    private static final int[] LABELS = {R.string.str_tab_service, R.string.str_tab_news, R.string.str_tab_order,
            R.string.str_tab_resources, R.string.str_tab_my, R.string.str_tab_my_web, R.string.str_tab_map, R.string.str_tab_user};

    /**
     * Created once in onCreate and never replaced, so isAdded tells select whether a fragment
     * still has to be added.
     */
    private Fragment[] fragments;
    private LinearLayout ll_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ll_bottom = findViewById(R.id.ll_bottom);
        // The web tabs pass 2, 3 and 5 so their titles come from LABELS at those indexes. Their
        // URLs are built now, with the token and user id current at creation.
        fragments = new Fragment[]{ServiceMainFragment.newInstance(), NewsMainFragment.newInstance(),
                web(ConstantValues.SERVER_URL, 2), web(ConstantValues.RESOURCES_URL, 3),
                MyMainFragment.newInstance(), web(ConstantValues.MY_URL, 5)};
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        updateLanguage();
        select(0);
    }

    @Override
    public void onClick(View v) {
        // The map and user tabs only open something; their indexes 6 and 7 lie beyond fragments,
        // so the loop below never selects them.
        if (v.getId() == R.id.tv_tab_map) {
            startActivity(new Intent(this, TKMapActivity.class));
        } else if (v.getId() == R.id.tv_tab_user) {
            new UserDialog(this).show();
        }
        // Only indexes below fragments.length are compared, so a click on the map or user tab
        // leaves the current fragment shown.
        for (int i = 0; i < fragments.length; i++) {
            if (TABS[i] == v.getId()) {
                select(i);
            }
        }
    }

    /**
     * The web page of a template, filled with the session's token and user id, titled as its tab.
     */
    private Fragment web(String template, int tab) {
        // Type 0 makes toURL fill the token and then the user id; the null id is not used.
        return JsBridgeWebFragment.newInstance(ApplicationEx.instance.toURL(template, 0, null), getString(LABELS[tab]), false);
    }

    /**
     * Example: with tab 2 shown and tab 4 chosen for the first time, fragment 4 is added to
     * fl_main and fragment 2 is hidden. Later visits only show or hide, so each fragment keeps its
     * state.
     */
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
        // One commit carries every show, hide and add, so the switch appears as a single change.
        transaction.commit();
    }

    /**
     * Called after a web page changed the language: the tab labels follow the new locale.
     */
    public void updateLanguage() {
        // Sets the resource ids again so the text is resolved against the current locale.
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setText(LABELS[i]);
        }
    }

    /**
     * A web page hides the bottom bar while it shows a second-level page.
     */
    public void showBottonView(boolean show) {
        // GONE, unlike INVISIBLE, also gives up the bar's layout space.
        ll_bottom.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
