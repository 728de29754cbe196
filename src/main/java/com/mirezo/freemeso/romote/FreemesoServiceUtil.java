/*
 * Builds every server request of the app and hands it to GatewayUtil. Survey calls join their path
 * to WEB_ROOT, auth calls join theirs to NEW_WEB_ROOT1 + "auth/", and the older account and banner
 * calls use WEB_ROOT1 directly. Writes are sent as form maps through post or as multipart. Reads
 * and deletes carry an ordered, URL-encoded JSONObject of query values. The two tdt lookups build
 * their own URLs on ROOT_url. Each method returns at once; the okhttp Callback receives the raw
 * response.
 */
package com.mirezo.freemeso.romote;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * Every server call of the app. URLs come from WebRoot: the survey service (code "0" envelopes)
 * under WEB_ROOT, the older account calls (code "1") under WEB_ROOT1 and the new auth service
 * (code 200) under NEW_WEB_ROOT1 + "auth/". The callers pick the parser.
 */
public class FreemesoServiceUtil {

    /**
     * Inserts a "/" after WEB_ROOT, e.g. survey("plan/list") gives WEB_ROOT + "/plan/list".
     */
    private static String survey(String path) {
        return WebRoot.WEB_ROOT + "/" + path;
    }

    /**
     * Adds no separator, so NEW_WEB_ROOT1 is joined directly to "auth/".
     */
    private static String auth(String path) {
        return WebRoot.NEW_WEB_ROOT1 + "auth/" + path;
    }

    /** Form params from name/value pairs. */
    private static Map<String, String> form(String... pairs) {
        // Pairs must come in even numbers; an odd count throws ArrayIndexOutOfBoundsException. A
        // repeated name keeps the last value, e.g. form("phone", "1") gives {phone=1}.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Query params from name/value pairs; null values are left out and the others URL-encoded. */
    private static JSONObject query(Object... pairs) {
        // Ordered mode in fastjson keeps insertion order, so parameters follow the order given.
        JSONObject data = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            // A null value drops the whole pair, e.g. a null recommendFlag is simply not sent.
            if (pairs[i + 1] == null) continue;
            try {
                // Numbers go through toString before encoding, and spaces become "+", e.g. "a b"
                // is sent as "a+b".
                data.put((String) pairs[i], URLEncoder.encode(pairs[i + 1].toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this wrap does not fire in practice.
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /**
     * A null data sends no query values.
     */
    private static void get(Context context, String url, JSONObject data, Callback callBack) {
        GatewayUtil.requestDataByGet(context, url, data, callBack);
    }

    private static void post(Context context, String url, Map<String, String> map, Callback callBack) {
        GatewayUtil.requestGateWay(context, url, map, callBack);
    }

    // ---- accounts (code "1") ----

    public static void NewLogin(Context context, String phone, String password, Callback callBack) {
        // Code "1" account calls: login with phone and password.
        post(context, WebRoot.WEB_ROOT1 + "login/password", form("phone", phone, "password", password), callBack);
    }

    /**
     * Login with phone and SMS code.
     */
    public static void NewLoginVerify(Context context, String phone, String code, Callback callBack) {
        post(context, WebRoot.WEB_ROOT1 + "login/code", form("phone", phone, "code", code), callBack);
    }

    /**
     * Asks for an SMS code to be sent to phone.
     */
    public static void verifyCodeNew(Context context, String phone, Callback callBack) {
        post(context, WebRoot.WEB_ROOT1 + "login/sendCode", form("phone", phone), callBack);
    }

    public static void registNew(Context context, String phone, String password, String code, Callback callBack) {
        post(context, WebRoot.WEB_ROOT1 + "login/register", form("phone", phone, "password", password, "code", code), callBack);
    }

    public static void resetPassword(Context context, String phone, String password, String code, Callback callBack) {
        post(context, WebRoot.WEB_ROOT1 + "login/resetPassword", form("phone", phone, "password", password, "code", code), callBack);
    }

    // ---- accounts (code "0") ----

    public static void userRegist(Context context, String phone, String password, String token, Callback callBack) {
        // token is the tempToken returned by the verify call below.
        post(context, survey("user/register"), form("phone", phone, "password", password, "tempToken", token), callBack);
    }

    /** Sets the password of phone after checking its SMS code. */
    public static void regist(Context context, String phone, String password, String code, Callback callBack) {
        post(context, survey("user/password"), form("phone", phone, "password", password, "code", code), callBack);
    }

    /** Checks the SMS code of phone; data.tempToken then allows userRegist. */
    public static void regist(Context context, String phone, String code, Callback callBack) {
        post(context, survey("user/verify"), form("phone", phone, "code", code), callBack);
    }

    public static void getUserInfo(Context context, Callback callBack) {
        get(context, survey("user/info"), null, callBack);
    }

    public static void getOldUID(Context context, Callback callBack) {
        get(context, survey("user/oldUid"), null, callBack);
    }

    // ---- accounts (code 200) ----

    public static void verifyNewToken(Context context, String uuid, Callback callBack) {
        // First auth step: the captcha for uuid.
        post(context, auth("captcha"), form("uuid", uuid), callBack);
    }

    public static void verifyNewCode(Context context, String uuid, String token, String phone, Callback callBack) {
        // Second step: the SMS to phone, using the uuid and the captcha's token.
        post(context, auth("sms"), form("uuid", uuid, "token", token, "phone", phone), callBack);
    }

    public static void newLogin(Context context, String username, String password, String code, Callback callBack) {
        // code is the SMS code from the previous step.
        post(context, auth("login"), form("username", username, "password", password, "code", code), callBack);
    }

    public static void newGetUserMsg(Context context, Callback callBack) {
        get(context, auth("user"), null, callBack);
    }

    /**
     * The phone is URL-encoded into the query.
     */
    public static void checkPhone(Context context, String phone, Callback callBack) {
        get(context, auth("checkPhone"), query("phone", phone), callBack);
    }

    public static void newResetPwd(Context context, String phone, String password, String code, Callback callBack) {
        post(context, auth("resetPassword"), form("phone", phone, "password", password, "code", code), callBack);
    }

    // ---- specification PDFs ----

    public static void specification(Context context, Callback callBack) {
        get(context, survey("specification/list"), null, callBack);
    }

    public static void specificationbyFileName(Context context, String fileName, Callback callBack) {
        get(context, survey("specification/file"), query("fileName", fileName), callBack);
    }

    // ---- news ----

    public static void getNewsSearchList(Context context, String newsType, int page, int pageSize, String recommendFlag, String searchText, Callback callBack) {
        get(context, survey("news/search"), query("newsType", newsType, "page", page, "pageSize", pageSize,
                "recommendFlag", recommendFlag, "searchText", searchText), callBack);
    }

    public static void MyCollectionList(Context context, int page, int pageSize, Callback callBack) {
        get(context, survey("news/collection"), query("page", page, "pageSize", pageSize), callBack);
    }

    /** Banners come in the code "1" envelope. */
    public static void getBannerList(Context context, Callback callBack) {
        get(context, WebRoot.WEB_ROOT1 + "news/banner", null, callBack);
    }

    // ---- plans (KML/KMZ) ----

    public static void getMyKMZ(Context context, Callback callBack) {
        get(context, survey("plan/list"), null, callBack);
    }

    public static void uploadKMZ(Context context, String fileName, File file, Callback callBack) {
        // Multipart upload: fileName as a form field and the file under the part name "file".
        GatewayUtil.requestGateWayFile(context, survey("plan/upload"), form("fileName", fileName), "file", file, callBack);
    }

    public static void getDownLoadKMZ(Context context, String id, Callback callBack) {
        get(context, survey("plan/file"), query("id", id), callBack);
    }

    public static void getDownLoadKMZDoc(Context context, String id, Callback callBack) {
        get(context, survey("plan/doc"), query("id", id), callBack);
    }

    public static void getPlanKMZShareUrl(Context context, String id, Callback callBack) {
        get(context, survey("plan/share"), query("id", id), callBack);
    }

    public static void getPlanDocShareUrl(Context context, String id, Callback callBack) {
        get(context, survey("plan/docShare"), query("id", id), callBack);
    }

    public static void getPlanDocLookUrl(Context context, String id, Callback callBack) {
        get(context, survey("plan/docPreview"), query("id", id), callBack);
    }

    public static void DeleteKMZ(Context context, String id, Callback callBack) {
        // Deletion uses its own gateway method, with id as the query value.
        GatewayUtil.requestDeleteData(context, survey("plan"), query("id", id), callBack);
    }

    // ---- projects ----

    public static void getProjects(Context context, Callback callBack) {
        get(context, survey("project/list"), null, callBack);
    }

    public static void CreateProject(Context context, String name, String manager, Callback callBack) {
        // The arguments are renamed to the server's projectName and projectManager.
        post(context, survey("project/create"), form("projectName", name, "projectManager", manager), callBack);
    }

    /** type "0" photo, "1" voice. */
    public static void uploadProjectPointMsg(Context context, String projectId, String type, File file, Callback callBack) {
        GatewayUtil.requestGateWayFile(context, survey("project/media"), form("projectId", projectId, "type", type), "file", file, callBack);
    }

    /** json: the whole project (projectData, projectPointData, mediaFileData, traceData, projectPlanData). */
    public static void uploadProject(Context context, String json, Callback callBack) {
        // The JSON string is sent as the body as is, not as a form.
        GatewayUtil.requestGateWay1(context, survey("project/upload"), json, callBack);
    }

    public static void DownLoadProject(Context context, String id, Callback callBack) {
        get(context, survey("project/download"), query("id", id), callBack);
    }

    public static void Deleteproject(Context context, String id, Callback callBack) {
        // The same delete pattern as plans, on the project path.
        GatewayUtil.requestDeleteData(context, survey("project"), query("id", id), callBack);
    }

    public static void getProjectKMZDownload(Context context, String id, Callback callBack) {
        get(context, survey("project/kml"), query("id", id), callBack);
    }

    public static void getProjectKMZDownLoadDoc(Context context, String id, Callback callBack) {
        get(context, survey("project/doc"), query("id", id), callBack);
    }

    public static void getProjectKMZShare(Context context, String id, Callback callBack) {
        get(context, survey("project/share"), query("id", id), callBack);
    }

    public static void getProjectKMZShareDoc(Context context, String id, Callback callBack) {
        get(context, survey("project/docShare"), query("id", id), callBack);
    }

    public static void getProjectDOCLook(Context context, String id, Callback callBack) {
        get(context, survey("project/docPreview"), query("id", id), callBack);
    }

    // ---- map ----

    public static void getWindSpeed(Context context, double lat, double lon, Callback callBack) {
        get(context, survey("weather/wind"), query("lat", lat, "lon", lon), callBack);
    }

    /** Reverse geocoding: result.addressComponent of the nearest known place. */
    public static void getTDTMsgByLocation(Context context, double lon, double lat, Callback callBack) {
        // Coordinates are joined into the URL directly, longitude first, and not passed through
        // query.
        GatewayUtil.requestDataByGet1(context, WebRoot.ROOT_url + "/tdt/geocoder?lon=" + lon + "&lat=" + lat, null, callBack);
    }

    /** Place search: data[] with name, lat and lnt (longitude). */
    public static void getTDTLocation(Context context, String label, Callback callBack) {
        // Encoded through query and then read back, so the keyword is already URL-encoded when it
        // is appended.
        JSONObject q = query("keyWord", label);
        GatewayUtil.requestDataByGet1(context, WebRoot.ROOT_url + "/tdt/search?keyWord=" + q.getString("keyWord"), null, callBack);
    }
}
