/*
 * Robolectric tests of MainActivity's bottom bar. Each test starts the local server and sets a
 * token and user id, because the web tabs build their URLs from those values. tap() clicks a tab,
 * flushes fragment transactions and asserts that exactly one fragment is visible. The last test
 * drives JsBridgeHelper.onCallBack directly to check that web pages can hide the bar and change
 * the tab language.
 */
package com.mirezo.freemeso;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.my.MyMainFragment;
import com.mirezo.freemeso.main.news.NewsMainFragment;
import com.mirezo.freemeso.main.services.ServiceMainFragment;
import com.mirezo.freemeso.main.tk.TKMapActivity;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.view.webview.BridgeWebView;
import com.mirezo.freemeso.view.webview.JsBridgeHelper;
import com.mirezo.freemeso.view.webview.JsBridgeWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's bar: its pages, the survey map, and what its web pages ask of it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server runs before the activity is set up, so any request made at startup has
        // something to answer it.
        LocalServer.start();
        ConstantValues.CURRENT_TOKEN = "tok";
        ConstantValues.CURRENT_UID = "7";
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the tests click anything.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Its home and "my" fragments are single instances: the next MainActivity may only take them once this one is gone. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The fragment shown after tapping tab; the others are hidden or not added. */
    private Fragment tap(int tab) {
        main.findViewById(tab).performClick();
        // Fragment switches are committed asynchronously; without this flush the previous page
        // would still appear as the shown one.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // A second visible fragment fails the test, so the return value is the single
                // visible page or null.
                assertNull("one page at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static String url(Fragment web) {
        // The cast fails with ClassCastException if the tab shows a native fragment rather than a
        // web one.
        return ((JsBridgeWebFragment) web).getArguments().getString("url");
    }

    @Test
    public void tabsShowTheirPages() {
        assertTrue(tap(R.id.tv_tab_service) instanceof ServiceMainFragment);
        assertTrue(tap(R.id.tv_tab_news) instanceof NewsMainFragment);
        // The URL ends with the route followed by the token and user id set in setUp, "tok" and
        // "7".
        assertTrue(url(tap(R.id.tv_tab_order)).endsWith("/#/goods/all?token=tok&userId=7"));
        assertTrue(url(tap(R.id.tv_tab_resources)).endsWith("/#/index?token=tok&userId=7"));
        assertTrue(tap(R.id.tv_tab_my) instanceof MyMainFragment);
        assertTrue(url(tap(R.id.tv_tab_my_web)).endsWith("/#/my?token=tok&userId=7"));
        assertTrue(tap(R.id.tv_tab_news) instanceof NewsMainFragment);
        // After returning to the news tab its label carries the selected colour.
        assertEquals(main.getResources().getColor(R.color.blue), ((TextView) main.findViewById(R.id.tv_tab_news)).getCurrentTextColor());
        // Six tabs were tapped, with news twice; a count of 6 shows the second news tap reused the
        // existing fragment instead of adding another.
        assertEquals(6, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void mapTabOpensTheSurveyMap() {
        main.findViewById(R.id.tv_tab_map).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(TKMapActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened with no extras at all.
        assertNull(map.getExtras());
    }

    @Test
    public void webPagesHideTheBarAndSwitchTheLanguage() {
        JsBridgeHelper bridge = new JsBridgeHelper();
        // A bridge built on a fresh BridgeWebView and bound to main lets the test send page
        // messages without loading any page.
        bridge.init(main, new BridgeWebView(main));
        bridge.onCallBack("showTwoLevelPage", JSON.parseObject("{\"isShowTwoLevelPage\":true}"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom).getVisibility());
        bridge.onCallBack("showTwoLevelPage", JSON.parseObject("{\"isShowTwoLevelPage\":false}"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom).getVisibility());

        // Type 1 gives English labels and type 0 Chinese; the check reads the service tab's text
        // after each switch.
        bridge.onCallBack("changeLanguage", JSON.parseObject("{\"type\":1}"));
        assertEquals("Home", ((TextView) main.findViewById(R.id.tv_tab_service)).getText().toString());
        bridge.onCallBack("changeLanguage", JSON.parseObject("{\"type\":0}"));
        assertEquals("首页", ((TextView) main.findViewById(R.id.tv_tab_service)).getText().toString());
    }
}
