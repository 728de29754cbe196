/*
 * Robolectric tests that put the my-page and services-home fragments into a bare FragmentActivity,
 * click their rows, cards and tabs, and check which activity each click starts or which toast it
 * shows. Every test must call show first. show builds the host and sets the controller and host
 * fields, and both opened and tearDown read those fields.
 */
package com.mirezo.freemeso.main.my;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.main.common.SettingActivity;
import com.mirezo.freemeso.main.news.NewsCollectActivity;
import com.mirezo.freemeso.main.resources.ResourceListActivity;
import com.mirezo.freemeso.main.services.ServiceMainFragment;
import com.mirezo.freemeso.main.services.ServiceSearchActivity;
import com.mirezo.freemeso.main.tk.KMZFileActivity;
import com.mirezo.freemeso.view.webview.JsBridgeWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAndServiceHomeTest {

    /**
     * Set by show. opened reads the started-activity queue of this activity.
     */
    private FragmentActivity host;
    private ActivityController<FragmentActivity> controller;

    /** The home and my fragments are single instances: each host is destroyed to free them. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Builds and resumes a fresh host each time, adds the fragment under the content root and
     * commits synchronously. Because of that, the fragment's view exists on return and clicks can
     * run at once.
     */
    private View show(Fragment fragment) {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Pops the next started intent from the host's queue, so each call consumes one start in
     * order. If a click started nothing, getNextStartedActivity returns null and the getComponent
     * call throws.
     */
    private String opened() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * A RecyclerView creates no child rows until a layout pass. Measuring and then laying it out
     * at 1000 by 2000 gives it room for its first rows, so getChildAt can return them.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    @Test
    public void myPageRowsOpenTheirScreensAndTheComingRowShowsACentredToast() {
        View my = show(MyMainFragment.newInstance());
        // rows and screens are parallel arrays: the row at index i must open the activity at index
        // i.
        int[] rows = {R.id.ll_custom, R.id.ll_green_stone, R.id.ll_news_collect, R.id.ll_resource,
                R.id.ll_service_collect, R.id.ll_setting, R.id.ll_tk};
        Class<?>[] screens = {MyCustomActivity.class, MyGreenStoneActivity.class, NewsCollectActivity.class,
                ResourceListActivity.class, ServiceSearchActivity.class, SettingActivity.class, KMZFileActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), opened());
        }
        // Checked after every other row's start has been popped. This row is expected to show a
        // toast with centre gravity instead of starting a screen.
        my.findViewById(R.id.ll_coming).performClick();
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void servicesHomeLabelsToastAndCardsOpenTheServicePage() {
        View services = show(ServiceMainFragment.newInstance());
        RecyclerView cards = services.findViewById(R.id.rv_content);
        // The first card is expected to open the web activity with a title extra and with
        // isShowTitle set to false.
        laidOut(cards).getChildAt(0).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(JsBridgeWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("服务详情页", page.getStringExtra("title"));
        assertEquals(Boolean.FALSE, page.getExtras().get("isShowTitle"));

        // Kept so the test can check that choosing a type installs a new adapter on the card list
        // instead of refilling the old one.
        RecyclerView.Adapter<?> first = cards.getAdapter();
        // The fourth type label, at index 3, shows its name as a toast.
        laidOut((RecyclerView) services.findViewById(R.id.rv_type)).getChildAt(3).performClick();
        assertEquals("name3", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, cards.getAdapter());
        // Laid out again because the new adapter's rows only appear after another layout pass.
        laidOut(cards).getChildAt(0).performClick();
        assertEquals(JsBridgeWebActivity.class.getName(), opened());

        services.findViewById(R.id.iv_search).performClick();
        assertEquals(ServiceSearchActivity.class.getName(), opened());
    }
}
