/*
 * Exercises JsBridgeWebActivity under Robolectric through the same static starters and builder
 * that app code uses. started captures the intent a throwaway launcher activity would send, and
 * open launches the screen with that intent and keeps its WebView. Page behaviour is simulated as
 * in BridgeWebViewTest: fromPage wraps a function name and parameter in the nested
 * regiterHanderH5ToApp envelope, and toPage unwraps the last call the app sent to
 * regiterHanderAppToH5. ConstantValues fields, the key-value store and the LocationUtil singleton
 * are process-wide. reset puts the language back and clears the singleton after every test.
 */
package com.mirezo.freemeso.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.main.common.WelcomeNewActivity;
import com.mirezo.freemeso.main.tk.KMZFileActivity;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.threelib.share.ShareCenterDialogV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeWebTest {

    /**
     * myUrl already carries a query string, since the screen appends its own parameters to it with
     * '&'.
     */
    private final String myUrl = ApplicationEx.instance.toURL(ConstantValues.MY_URL, 0, null);
    private Activity activity;
    private BridgeWebView webView;

    @After
    public void reset() throws Exception {
        // changeLanguage in pageCommandsReachTheApp switches this global to "en", so it is set
        // back for the tests that follow.
        ConstantValues.CURRENT_LANGUAGE = "ch";
        // the positioning singleton outlives the test's application: the next test starts its own
        Field instance = LocationUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver sets the static field, leaving the next getInstance call to build a new
        // one.
        instance.set(null, null);
    }

    /** The intent that a starter of the web container sends. */
    private static Intent started(Consumer<FragmentActivity> starter) {
        // A real set-up activity is needed because the starters take a FragmentActivity and call
        // startActivity on it; the shadow records the intent instead of launching it.
        FragmentActivity launcher = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        starter.accept(launcher);
        return shadowOf(launcher).getNextStartedActivity();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(JsBridgeWebActivity.class, intent).setup().get();
        // webView is replaced on every open, so page() and pageLoaded always act on the screen
        // opened last.
        webView = activity.findViewById(R.id.webview);
    }

    private void openMy() {
        open(started(l -> JsBridgeWebActivity.start(l, "我的", myUrl, true)));
    }

    private ShadowWebView page() {
        return shadowOf(webView);
    }

    private void pageLoaded() {
        page().getWebViewClient().onPageFinished(webView, myUrl);
    }

    /** What the page does for a bridge function: regiterHanderH5ToApp with {params: {function, parameter}}. */
    private void fromPage(String function, String parameter) throws Exception {
        JSONObject params = new JSONObject();
        params.put("function", function);
        // Parsing the parameter text makes it nest as a JSON value instead of as a quoted string.
        params.put("parameter", JSON.parse(parameter));
        JSONObject data = new JSONObject();
        // Three layers, each serialized on its own: the params object becomes a string inside
        // data, and data becomes a string inside the message, so every level arrives as escaped
        // text.
        data.put("params", params.toJSONString());
        JSONObject message = new JSONObject();
        message.put("handlerName", "regiterHanderH5ToApp");
        message.put("data", data.toJSONString());
        // The callback id is fixed; these tests read the app's next call to the page, not the
        // reply to this message.
        message.put("callbackId", "cb_1");
        Object pageSide = page().getJavascriptInterface("AndroidBridge");
        Method send = pageSide.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(pageSide, message.toJSONString());
        ShadowLooper.idleMainLooper();
    }

    /** The last app call that reached the page's regiterHanderAppToH5: {type, function, parameter}. */
    private JSONObject toPage() {
        String js = page().getLastEvaluatedJavascript();
        // Unwraps as lastToPage does in BridgeWebViewTest, then checks the message is an
        // app-to-page call and returns its data parsed into {type, function, parameter}.
        JSONObject message = JSON.parseObject(JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')), String.class));
        assertEquals("regiterHanderAppToH5", message.getString("handlerName"));
        return JSON.parseObject(message.getString("data"));
    }

    private void grant(String... permissions) {
        // Grants on the application's shadow, which is what the activity's permission checks
        // consult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void opensTheUrlWithTheAppQueryAndTellsTheLoadedPageItsLanguage() throws Exception {
        ConstantValues.CURRENT_TOKEN = "t1";
        ConstantValues.CURRENT_UID = "u1";
        openMy();
        // The token and userId come from the two fields set above; the parameters follow myUrl's
        // existing query with '&'.
        assertEquals(myUrl + "&app_version=4.2.9&os=android&token=t1&userId=u1", page().getLastLoadedUrl());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The language call waits for onPageFinished, so no script has run yet.
        assertNull(page().getLastEvaluatedJavascript());
        pageLoaded();
        JSONObject language = toPage();
        assertEquals("changeLanguage", language.getString("function"));
        assertEquals(0, language.getJSONObject("parameter").getIntValue("type"));

        // An encoded url marked isUniCode is decoded before the query is added.
        String plain = ConstantValues.SERVER_URL.substring(0, ConstantValues.SERVER_URL.indexOf('#'));
        Intent intent = started(l -> JsBridgeWebActivity.start(l, "", URLEncoder.encode(plain), true));
        open(intent.putExtra("isUniCode", 1));
        assertEquals(plain + "?app_version=4.2.9&os=android&token=t1&userId=u1", page().getLastLoadedUrl());
        // Recreated, as after a rotation, the screen keeps the one page it restored.
        JsBridgeWebActivity again = Robolectric.buildActivity(JsBridgeWebActivity.class, intent).setup().recreate().get();
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void pageAsksForUserDataAndLocationAndGetsThemBack() throws Exception {
        // getUserMessage and getUserPhone answer from these stored values.
        SPLightweightDBUtil.getInstance().saveStringData("name", "测试用户");
        SPLightweightDBUtil.getInstance().saveStringData("phone", "13800000000");
        openMy();
        pageLoaded();
        fromPage("getUserMessage", "{}");
        JSONObject user = toPage();
        assertEquals("sendUserMessage", user.getString("function"));
        assertEquals("测试用户", user.getJSONObject("parameter").getString("userName"));
        assertEquals("Android", user.getJSONObject("parameter").getString("appType"));

        fromPage("getUserPhone", "{}");
        assertEquals("sendUserPhone", toPage().getString("function"));
        // Each toPage call reads the same last script, so both assertions see the one
        // sendUserPhone reply.
        assertEquals("13800000000", toPage().getJSONObject("parameter").getString("phone"));

        // Permissions are granted and a fix is pushed into LocationUtil directly, so getLocation
        // answers with these coordinates: lat 30.5, lon 114.25.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        LocationUtil.getInstance().onLocationChanged(fix);
        fromPage("getLocation", "{}");
        assertEquals("sendLocation", toPage().getString("function"));
        // The reply carries longitude under "lon" and latitude under "lat", compared to within
        // 1e-9.
        assertEquals(114.25, toPage().getJSONObject("parameter").getDoubleValue("lon"), 1e-9);
        assertEquals(30.5, toPage().getJSONObject("parameter").getDoubleValue("lat"), 1e-9);
    }

    @Test
    public void pageCommandsReachTheApp() throws Exception {
        openMy();
        pageLoaded();
        ShadowActivity shadow = shadowOf(activity);
        fromPage("changeLanguage", "{\"type\":1}");
        // Type 1 sets "en" in three places: the global, the stored "language" value and the
        // activity's resource locale.
        assertEquals("en", ConstantValues.CURRENT_LANGUAGE);
        assertEquals("en", SPLightweightDBUtil.getInstance().getStringData("language", ""));
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());

        fromPage("callPhone", "{\"phone\":\"10086\"}");
        // callPhone opens the dialer with a tel: URI built from the phone parameter, here
        // "tel:10086".
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opening the file list follows the location and storage grants made just above.
        fromPage("ToTKFileList", "{}");
        assertEquals(KMZFileActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // An unknown function starts nothing and leaves the screen open.
        fromPage("foo", "{}");
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        SPLightweightDBUtil.getInstance().saveStringData("token", "t1");
        // UpdatePassword removes the stored token, starts the welcome screen and closes this one.
        fromPage("UpdatePassword", "{}");
        assertNull(SPLightweightDBUtil.getInstance().getStringData("token", null));
        assertEquals(WelcomeNewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The previous screen has finished, so a fresh one is opened for the next command.
        openMy();
        pageLoaded();
        fromPage("back", "{}");
        assertTrue(activity.isFinishing());

        openMy();
        // A second activity created before QuitApp must also be finishing afterwards, so QuitApp
        // closes more than its own screen.
        Activity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pageLoaded();
        fromPage("QuitApp", "{}");
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void aShareFromThePageOpensTheShareDialogAndReportsSuccess() throws Exception {
        // The picture path points at no file, and the share below still reports success.
        open(started(l -> JsBridgeWebActivity.start(l, "资讯详情", false, myUrl, true, true, true, "/no/such/picture.png")));
        pageLoaded();
        fromPage("shareNews", "{\"title\":\"t\",\"url\":\"" + myUrl + "\",\"message\":\"m\",\"imageUrl\":\"\"}");
        ShareCenterDialogV2 dialog = (ShareCenterDialogV2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView platforms = dialog.findViewById(com.mirezo.threelib.share.R.id.rv);
        // RecyclerView makes its rows only on measure and layout; without these getChildAt(0)
        // returns null.
        platforms.measure(0, 0);
        platforms.layout(0, 0, 1000, 200);
        platforms.getChildAt(0).performClick(); // QQ
        // Runs the posted share result so the toast has been shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesThroughTheWebHistoryThenClosesAndCloseCanReturnToTheMainScreen() {
        openMy();
        // With web history, the back key calls goBack once and reports itself handled, and the
        // screen stays open.
        page().setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Without history, the back icon closes the screen.
        page().setCanGoBack(false);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());

        // This overload, with its flags as given, makes leaving the screen start MainActivity.
        Intent backMain = started(l -> JsBridgeWebActivity.start(l, "", myUrl, true, false, false, false, "", "", true,
                false, false, false, 0, null, null));
        open(backMain);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Reopened with history and a finished page, the close icon is visible and also returns to
        // MainActivity instead of going back in the page.
        open(backMain);
        page().setCanGoBack(true);
        pageLoaded();
        View close = activity.findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutANetworkThePageShowsTheNoNetworkViewAndReloads() {
        openMy();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network means offline; the check happens when the page finishes loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        pageLoaded();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_net).getVisibility());
        activity.findViewById(R.id.tv_reload).performClick();
        assertEquals(1, page().getReloadInvocations());
    }

    @Test
    public void theFileChooserHandsThePickedFileOrNothingToThePage() {
        openMy();
        WebChromeClient chrome = page().getWebChromeClient();
        // got[1] is preset to an empty array, so a null there afterwards proves the callback was
        // called with null on cancel, not that it was never called.
        Uri[][] got = new Uri[2][];
        ValueCallback<Uri[]> first = value -> got[0] = value;
        chrome.onShowFileChooser(webView, first, null);
        // The file chooser is started for a result with an ACTION_CHOOSER intent.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/7");
        // receiveResult feeds the result to the activity, which passes the picked URI to the
        // page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        got[1] = new Uri[0];
        chrome.onShowFileChooser(webView, value -> got[1] = value, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[1]);
    }

    @Test
    public void contentPagesAndBuilderOptionsReachThePage() {
        open(started(l -> JsBridgeWebActivity.startContent(l, "说明", "<p>内容</p>")));
        // startContent loads the HTML through loadDataWithBaseURL with utf-8 encoding instead of
        // loading a URL.
        ShadowWebView.LoadDataWithBaseURL data = page().getLastLoadDataWithBaseURL();
        assertEquals("<p>内容</p>", data.data);
        assertEquals("utf-8", data.encoding);

        // The builder's showShare option makes the share icon visible.
        open(started(l -> new JsBridgeWebActivity.Builder(l, myUrl).title("我的").showShare(true).startJsBridgeActivity()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
    }

    @Test
    public void thePlainPageShowsItsTitleAndUrlAndGoesBackInItsHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", myUrl).putExtra("title", "隐私政策");
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // This test's view belongs to WebViewActivity, so the field from the other screen is not
        // used here.
        webView = null;
        ShadowWebView shadow = shadowOf((android.webkit.WebView) plain.findViewById(R.id.webview));
        assertEquals(myUrl, shadow.getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) plain.findViewById(R.id.tv_title)).getText().toString());
        shadow.setCanGoBack(true);
        // With history, the back icon goes back once and does not close the screen.
        plain.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(plain.isFinishing());
    }
}
