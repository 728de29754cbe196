/*
 * Robolectric tests of the news home fragment and of NewsCollectActivity in its search and
 * collection modes, run against LocalServer, which is started before every test. Results come back
 * asynchronously, so until alternates sleeping and idling the main looper until a condition on the
 * views holds. ids reads the adapter's data rather than the visible rows. scrollToEnd and the
 * refresh step reach private listener fields by reflection and act as a user swipe would.
 */
package com.mirezo.freemeso.main.news;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.NewsMainContentAdapter;
import com.mirezo.freemeso.bean.NewsContentBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.romote.WebRoot;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.view.convenientbanner.ConvenientBanner;
import com.mirezo.freemeso.view.webview.JsBridgeWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Set by openNews. The tests read views and started intents through these two fields.
     */
    private FragmentActivity host;
    private View view;

    @Before
    public void server() throws Exception {
        LocalServer.start();
    }

    /**
     * Builds a resumed host and commits the news fragment synchronously, so its view exists when
     * this returns and the loads it starts on creation are already under way.
     */
    private void openNews() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsMainFragment fragment = NewsMainFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    /**
     * Polls every 5 ms and runs pending main-looper tasks between checks. It fails with "timed
     * out" once 15000 ms pass without done turning true. The check runs before idling, so a
     * condition that is already true returns at once without running queued work.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Rows and banner pages exist only after a measure and layout pass, which this forces at 1000
     * by 2000.
     */
    private static <T extends View> T laidOut(T v) {
        v.measure(0, 0);
        v.layout(0, 0, 1000, 2000);
        return v;
    }

    /**
     * Maps the adapter's current data to ids. A null data list counts as empty, so until can poll
     * before the first load has set it.
     */
    private static List<String> ids(RecyclerView rows) {
        List<String> ids = new ArrayList<>();
        List<NewsContentBean> data = ((NewsMainContentAdapter) rows.getAdapter()).getDatas();
        for (NewsContentBean bean : data == null ? new ArrayList<NewsContentBean>() : data) {
            ids.add(bean.getId());
        }
        return ids;
    }

    /** What the list does when the user has swiped up to its end. */
    @SuppressWarnings("unchecked")
    private static void scrollToEnd(RecyclerView rows) throws Exception {
        // The list keeps its scroll listeners in this private field. Calling each one with a
        // 20-pixel downward scroll and then the idle state replays what a swipe to the end
        // delivers, with no touch events needed.
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        for (RecyclerView.OnScrollListener listener : (List<RecyclerView.OnScrollListener>) field.get(rows)) {
            listener.onScrolled(rows, 0, 20);
            listener.onScrollStateChanged(rows, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Logs in through the local server and copies the token field of the reply into CURRENT_TOKEN.
     * The reply arrives typed as Object, so it is serialised and parsed again to read the field.
     */
    private static void login() throws Throwable {
        Object data = LocalServer.call(new GatewayModelParser1<>(Object.class),
                cb -> FreemesoServiceUtil.NewLogin(ApplicationEx.instance, "13800000000", "123456", cb));
        ConstantValues.CURRENT_TOKEN = JSON.parseObject(JSON.toJSONString(data)).getString("token");
    }

    private Intent nextStarted() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void newsHomeListsRecommendedNewsAndTheTabsCategoriesFromTheServer() throws Exception {
        openNews();
        RecyclerView rows = view.findViewById(R.id.rv_content);
        // The recommended list is expected to hold ids 1, 3 and 5 in that order.
        until(() -> ids(rows).size() == 3);
        assertEquals(Arrays.asList("1", "3", "5"), ids(rows));

        // Clicking the third type tab is expected to reload the list to ids 1 and 2.
        laidOut((RecyclerView) view.findViewById(R.id.rv_type)).getChildAt(2).performClick(); // newsType 1
        until(() -> ids(rows).equals(Arrays.asList("1", "2")));

        // The refresh listener is private to SwipeRefreshLayout, and calling onRefresh directly
        // stands in for pull-to-refresh. The list is cleared synchronously, so it is empty at once
        // and then refills from the server.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view.findViewById(R.id.swipe_layout))).onRefresh();
        assertEquals(0, ids(rows).size());
        until(() -> ids(rows).size() == 2);
        assertEquals(Arrays.asList("1", "2"), ids(rows));

        scrollToEnd(laidOut(rows)); // a short page was the last one
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // The second row is id 2, so the detail URL is built by toURL from NEWS_INFO_URL, 1 and
        // "2". The page is opened with share enabled.
        rows.getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(JsBridgeWebActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ApplicationEx.instance.toURL(ConstantValues.NEWS_INFO_URL, 1, "2"), detail.getStringExtra("url"));
        assertEquals("资讯详情", detail.getStringExtra("title"));
        assertEquals(Boolean.TRUE, detail.getExtras().get("isShowShare"));

        // The search bar opens the same activity used for collections. Type 1 selects its search
        // mode, as the search test below shows.
        view.findViewById(R.id.ll_search).performClick();
        Intent search = nextStarted();
        assertEquals(NewsCollectActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("type", 0));
    }

    @Test
    public void theBannerShowsTheServersBannersTurnsAndOpensALinkBanner() throws Exception {
        openNews();
        ConvenientBanner<?> banner = view.findViewById(R.id.convenientBanner);
        // Waits until the banner adapter holds the server's two banners before timing the turns.
        until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        // Each 2000 ms of looper time moves the banner one page. With two pages, the second
        // advance wraps from index 1 back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, banner.getCurrentItem()); // it loops

        List<Intent> opened = new ArrayList<>();
        // Laid out so the banner's page views exist as children before they are clicked.
        laidOut(banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            // Drains every intent a click started, so a start is never counted twice or left over
            // for the next click.
            for (Intent next; (next = nextStarted()) != null; ) {
                opened.add(next);
            }
        }
        assertEquals(1, opened.size()); // only the link banner opens a page
        assertEquals(WebRoot.ROOT_url + "/#/newsDetail?newsInfoId=1", opened.get(0).getStringExtra("url"));
        assertEquals(Boolean.FALSE, opened.get(0).getExtras().get("isShowTitle"));
    }

    @Test
    public void theCollectionsTabListsCollectionsAndLoadsItsNextPageFromCollections() throws Throwable {
        // The collections request needs a token, so login runs before the fragment opens.
        login();
        openNews();
        RecyclerView rows = view.findViewById(R.id.rv_content);
        // Before the first page is back, the collections tab is chosen and the list is swiped to its end.
        laidOut((RecyclerView) view.findViewById(R.id.rv_type)).getChildAt(1).performClick();
        scrollToEnd(rows);
        // The second-page request is recognised by the GatewayModelArrayParser log line that
        // carries the collection path with page=2 and pageSize=100.
        until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GatewayModelArrayParser")) {
                if (item.msg.contains("news/collection?page=2&pageSize=100")) return true;
            }
            return false;
        });
        // Ids 2 and 5 are expected among the rows once the collection pages have arrived.
        until(() -> ids(rows).containsAll(Arrays.asList("2", "5")));
    }

    @Test
    public void collectionsWithoutALoginShowTheServersReloginMessage() throws Exception {
        // Clears both the in-memory token and the stored one, so no login from an earlier test
        // carries over.
        ConstantValues.CURRENT_TOKEN = "";
        SPLightweightDBUtil.getInstance().saveStringData("token", null);
        openNews();
        laidOut((RecyclerView) view.findViewById(R.id.rv_type)).getChildAt(1).performClick();
        // Waits for any toast, then expects it to carry the server's re-login message.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("重新登录"));
    }

    @Test
    public void newsSearchFindsPagesOfTenOpensAStoryAndRerunsOrCloses() throws Exception {
        // Type 1 opens the activity in search mode: the search bar shows and the title bar is
        // gone.
        NewsCollectActivity search = Robolectric.buildActivity(NewsCollectActivity.class,
                new Intent(ApplicationEx.instance, NewsCollectActivity.class).putExtra("type", 1)).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_title).getVisibility());
        RecyclerView rows = search.findViewById(R.id.rv_content);
        EditText text = search.findViewById(R.id.et_search);
        TextView button = search.findViewById(R.id.tv_cancel);
        View empty = search.findViewById(R.id.iv_empoty);

        text.setText("踏勘");
        // With text in the field, the cancel button reads as a search button. Clearing the text
        // turns it back into cancel, which finishes the screen.
        assertEquals("搜索", button.getText().toString());
        shadowOf(search).setCurrentFocus(text); // Robolectric keeps the focused view apart
        // Enter on the focused field runs the search. It is expected to return ids 1 and 2 and to
        // keep the empty image hidden.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> ids(rows).size() == 2);
        assertEquals(Arrays.asList("1", "2"), ids(rows));
        assertEquals(View.GONE, empty.getVisibility());

        text.setText("kmz");
        button.performClick(); // the search button reruns the search
        until(() -> ids(rows).equals(Arrays.asList("4")));
        laidOut(rows).getChildAt(0).performClick();
        Intent story = shadowOf(search).getNextStartedActivity();
        assertEquals(ApplicationEx.instance.toURL(ConstantValues.NEWS_INFO_URL, 1, "4"), story.getStringExtra("url"));

        // A query with no matches must make the empty image visible.
        text.setText("无此资讯");
        button.performClick();
        until(() -> empty.getVisibility() == View.VISIBLE);

        search.findViewById(R.id.iv_clean).performClick();
        assertEquals("", text.getText().toString());
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(search.isFinishing());

        // With no type extra, the activity opens in collection mode with its title bar. The delete
        // button reveals the search bar, and the back arrow finishes without starting another
        // screen.
        NewsCollectActivity collections = Robolectric.buildActivity(NewsCollectActivity.class).setup().get();
        assertEquals(View.VISIBLE, collections.findViewById(R.id.ll_title).getVisibility());
        collections.findViewById(R.id.tv_delete).performClick();
        assertEquals(View.VISIBLE, collections.findViewById(R.id.ll_search).getVisibility());
        collections.findViewById(R.id.iv_back).performClick();
        assertTrue(collections.isFinishing());
        assertNull(shadowOf(collections).getNextStartedActivity());
    }
}
