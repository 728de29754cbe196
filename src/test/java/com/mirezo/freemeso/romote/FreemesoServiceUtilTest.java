package com.mirezo.freemeso.romote;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.parser.FileParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipFile;

import static com.mirezo.freemeso.romote.LocalServer.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** One round trip per family of calls, through FreemesoServiceUtil and the local survey server. */
@RunWith(RobolectricTestRunner.class)
public class FreemesoServiceUtilTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = ApplicationEx.instance;
        ConstantValues.CURRENT_TOKEN = "";
    }

    /** Logs in the account of stubs/server/data/accounts.json and keeps its token, as WelcomeNewActivity does. */
    private void login() throws Throwable {
        Object data = call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.NewLogin(app, "13800000000", "123456", cb));
        ConstantValues.CURRENT_TOKEN = JSON.parseObject(JSON.toJSONString(data)).getString("token");
    }

    private File temp(String name, String text) throws Exception {
        File f = new File(Files.createTempDirectory("t").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void registerWithSmsCodeThenLogInAndReadTheAccount() throws Throwable {
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.verifyCodeNew(app, phone, cb));
        String code = LocalServer.smsCode(phone);
        call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.registNew(app, phone, "secret1", code, cb));
        try {
            call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.registNew(app, phone, "secret1", code, cb));
            fail("registered twice");
        } catch (GatewayException expected) {
        }

        Object data = call(new GatewayModelParser1<>(Object.class), cb -> FreemesoServiceUtil.NewLogin(app, phone, "secret1", cb));
        ConstantValues.CURRENT_TOKEN = JSON.parseObject(JSON.toJSONString(data)).getString("token");
        JSONObject info = call(new GatewayModelParser<>(JSONObject.class), cb -> FreemesoServiceUtil.getUserInfo(app, cb));
        assertEquals(phone, info.getString("phone"));
    }

    @Test
    public void failedLoginToastsTheServersMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreemesoServiceUtil.NewLogin(app, "13800000000", "wrong", new ServerCallBack<>(activity, new GatewayModelParser1<>(Object.class)));
        for (long end = System.currentTimeMillis() + 15000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsSearchBeforeLoginFindsChineseText() throws Throwable {
        List<JSONObject> news = call(new GatewayModelArrayParser2<>(JSONObject.class),
                cb -> FreemesoServiceUtil.getNewsSearchList(app, null, 1, 10, null, "踏勘", cb));
        assertEquals(2, news.size());
        for (JSONObject n : news) assertTrue(n.getString("title").contains("踏勘"));
    }

    @Test
    public void projectUploadDownloadAndItsKmlAndReport() throws Throwable {
        login();
        String created = call(new GatewayModelParser5<>(String.class), cb -> FreemesoServiceUtil.CreateProject(app, "林场", "王工", cb));
        String id = JSON.parseObject(created).getString("projectId");
        File photo = temp("p.jpg", "jpeg");
        String media = call(new GatewayModelParser5<>(String.class), cb -> FreemesoServiceUtil.uploadProjectPointMsg(app, id, "0", photo, cb));
        assertTrue(JSON.parseObject(media).getString("url").contains(JSON.parseObject(media).getString("key")));
        String upload = "{\"projectData\":{\"id\":\"" + id + "\",\"name\":\"林场\",\"create_time\":1700000000,\"line_color\":\"#F9686E\"},"
                + "\"projectPointData\":[{\"id\":\"p1\",\"lon\":116.4,\"lat\":39.9,\"label\":\"塔基1\"}]}";
        call(new GatewayModelParser5<>(Object.class), cb -> FreemesoServiceUtil.uploadProject(app, upload, cb));

        JSONObject down = call(new GatewayModelParser<>(JSONObject.class), cb -> FreemesoServiceUtil.DownLoadProject(app, id, cb));
        assertEquals(id, down.getJSONObject("projectData").getString("id"));
        assertEquals("塔基1", down.getJSONArray("projectPointData").getJSONObject(0).getString("label"));

        File kml = call(new FileParser(new File(app.getCacheDir(), id + ".kml")), cb -> FreemesoServiceUtil.getProjectKMZDownload(app, id, cb));
        assertTrue(new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8).contains("<coordinates>116.4,39.9"));
        File doc = call(new FileParser(new File(app.getCacheDir(), id + ".docx")), cb -> FreemesoServiceUtil.getProjectKMZDownLoadDoc(app, id, cb));
        try (ZipFile zip = new ZipFile(doc)) {
            assertTrue(new String(readAll(zip, "word/document.xml"), StandardCharsets.UTF_8).contains("塔基1"));
        }
    }

    private static byte[] readAll(ZipFile zip, String entry) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (java.io.InputStream in = zip.getInputStream(zip.getEntry(entry))) {
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void planUploadDownloadAndDelete() throws Throwable {
        login();
        String kml = "<kml><Document><Placemark><name>" + UUID.randomUUID() + "</name></Placemark></Document></kml>";
        File file = temp("a.kml", kml);
        JSONObject plan = call(new GatewayModelParser5<>(JSONObject.class), cb -> FreemesoServiceUtil.uploadKMZ(app, "方案.kml", file, cb));
        String id = plan.getString("id");
        assertEquals("方案.kml", plan.getString("name"));

        File f = call(new FileParser(new File(app.getCacheDir(), "plan.kml")), cb -> FreemesoServiceUtil.getDownLoadKMZ(app, id, cb));
        assertArrayEquals(kml.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(f.toPath()));

        call(new GatewayModelParser5<>(Object.class), cb -> FreemesoServiceUtil.DeleteKMZ(app, id, cb));
        List<JSONObject> mine = call(new GatewayModelArrayParser2<>(JSONObject.class), cb -> FreemesoServiceUtil.getMyKMZ(app, cb));
        for (JSONObject p : mine) assertTrue(!id.equals(p.getString("id")));
    }

    @Test
    public void specificationListAndPdfDownload() throws Throwable {
        List<String> names = call(new GatewayModelArrayParser<>(String.class), cb -> FreemesoServiceUtil.specification(app, cb));
        assertTrue(names.size() >= 2);
        File pdf = call(new FileParser(new File(app.getCacheDir(), names.get(1))), cb -> FreemesoServiceUtil.specificationbyFileName(app, names.get(1), cb));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
    }
}
