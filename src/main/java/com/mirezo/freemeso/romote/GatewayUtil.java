/*
 * Builds and sends the app's gateway requests through HttpUtil. Each request is tagged with the
 * caller's Context and handed to enqueue with the supplied OkHttp Callback. Every request method
 * except requestDataByGet1 first resolves the token and its prefix from ConstantValues, falling
 * back to the values saved under "token" and "tokenHead". These are sent as a token header and an
 * Authorization header. The methods differ in verb and body: form params, multipart, JSON text, or
 * a query string built from a JSONObject.
 */
package com.mirezo.freemeso.romote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.forward.androids.utils.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.HttpUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.Utilities;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Callback;

//加入请求头
public class GatewayUtil {


    /**
     * Builds a new map on each call, so timeStamp is always the current epoch milliseconds and the
     * caller may change the map freely.
     */
    public static Map<String, String> getHeader(Context context) {

        Map<String, String> headMap = new HashMap<>();

        long timeStamp = System.currentTimeMillis();
        String deviceID = Utilities.getDeviceId();
        // A null device id is sent as an empty imei. An id starting with seven zeros is replaced
        // by a random UUID, which is different on every call.
        if (deviceID == null) {
            deviceID = "";

        } else {
            if (deviceID.startsWith("0000000")) {
                deviceID = UUID.randomUUID().toString();
            }
        }
        String osVer = Build.VERSION.RELEASE;

        String device = "";
        // The model name is URL-encoded, so a model "ab 12" becomes "ab+12"; if encoding throws,
        // phoneName stays empty.
        try {
            device = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception e) {
        }

        headMap.put("timeStamp", timeStamp + "");
        headMap.put("appType", "1");
        headMap.put("osType", "android");
        headMap.put("imei", deviceID);
        headMap.put("appVersion", "4.2.9");
        headMap.put("osVersion", osVer);
        headMap.put("phoneName", device);
        headMap.put("Content-Type", "application/json");
        // The token entry is always empty here; the request methods below add their own token
        // header instead.
        headMap.put("token", "");
        headMap.put("Client-Version", "4.2.9");
        headMap.put("Sys", "app");
        headMap.put("Accept", "application/json");
        Log.d("header", JSON.toJSONString(headMap));
        return headMap;
    }

    /**
     * Posts map as parameters with the resolved token headers. The result or failure arrives on
     * callBack through enqueue, not as a return value.
     */
    public static void requestGateWay(Context context, String URL, Map<String, String> map, Callback callBack) {

        //取token
        String token = ConstantValues.CURRENT_TOKEN; //取公共token
        // StringUtil.isNull decides when the in-memory value is unusable; the stored value
        // defaults to null when nothing was saved.
        if(StringUtil.isNull(token)){
            token = SPLightweightDBUtil.getInstance().getStringData("token", null);
        }
        //取token头
        String head = ConstantValues.CURRENT_TOKEN_HEAD; //取公共token头
        if(StringUtil.isNull(head)){
            head = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
        }
        LogUtil.e("===token:" + head);
        // Authorization is the prefix and the token joined with no separator of their own. A
        // prefix "Bearer " and token "abc" give "Bearer abc", so any space must be part of the
        // saved prefix.
        HttpUtil.post(URL).tag(context)

                .addHeader("Content-type", "application/json")
                .addHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8")

                .addHeader("Accept", "application/json")
                .addHeader("token", token)
                .addHeader("Authorization", head + token)

                .params(map)
                .enqueue(callBack);
    }

    /**
     * As requestGateWay, as a multipart body: the form params and the file under fileKey.
     */
    public static void requestGateWayFile(Context context, String URL, Map<String, String> map, String fileKey, File file, Callback callBack) {

        // Same token lookup as requestGateWay, but no Content-type header is added here.
        String token = ConstantValues.CURRENT_TOKEN;
        if(StringUtil.isNull(token)){
            token = SPLightweightDBUtil.getInstance().getStringData("token", null);
        }
        String head = ConstantValues.CURRENT_TOKEN_HEAD;
        if(StringUtil.isNull(head)){
            head = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
        }
        HttpUtil.post(URL).tag(context)
                .addHeader("Accept", "application/json")
                .addHeader("token", token)
                .addHeader("Authorization", head + token)
                .params(map)
                .addFile(fileKey, file)
                .enqueue(callBack);
    }

    /**
     * Serialises map with fastjson and posts it as a JSON body, so values may be nested objects
     * rather than only strings; the same text is logged before sending.
     */
    public static void requestGateWayLast(Context context, String URL, Map<String, Object> map, Callback callBack) {

        //取token
        String token = ConstantValues.CURRENT_TOKEN; //取公共token
        if(StringUtil.isNull(token)){
            token = SPLightweightDBUtil.getInstance().getStringData("token", null);
        }
        //取token头
        String head = ConstantValues.CURRENT_TOKEN_HEAD; //取公共token头
        if(StringUtil.isNull(head)){
            head = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
        }
        LogUtil.e("===入参:" + JSON.toJSONString(map));
        HttpUtil.post(URL).tag(context)
                .addHeader("token", token)
                .addHeader("Authorization", head + token)
                .setBodyString("application/json;charset=UTF-8",JSON.toJSONString(map))
                .enqueue(callBack);
    }

    /**
     * Posts str unchanged as the JSON body, so it must already be valid JSON text.
     */
    public static void requestGateWay1(Context context, String URL, String str, Callback callBack) {

        //取token
        String token = ConstantValues.CURRENT_TOKEN; //取公共token
        if(StringUtil.isNull(token)){
            token = SPLightweightDBUtil.getInstance().getStringData("token", null);
        }
        //取token头
        String head = ConstantValues.CURRENT_TOKEN_HEAD; //取公共token头
        if(StringUtil.isNull(head)){
            head = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
        }
        LogUtil.e("===入参:" + str);
        HttpUtil.post(URL).tag(context)

                .addHeader("Content-type", "application/json")
                .addHeader("token", token)
                .addHeader("Authorization", head + token)

                .addHeader("Accept", "application/json")
                .setBodyString("application/json;charset=UTF-8",str)
                .enqueue(callBack);
    }

    /**
     * Issues a GET with data turned into a query string, plus the resolved token headers.
     */
    public static void requestDataByGet(Context context, String URL, JSONObject data, Callback callBack) {

        //取token
        String token = ConstantValues.CURRENT_TOKEN; //取公共token
        if(StringUtil.isNull(token)){
            token = SPLightweightDBUtil.getInstance().getStringData("token", null);
        }
        //取token头
        String head = ConstantValues.CURRENT_TOKEN_HEAD; //取公共token头
        if(StringUtil.isNull(head)){
            head = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
        }

        //加request参数
        if(data!=null&&!data.isEmpty()){
            // Each entry whose key StringUtil.notNull accepts is appended as its toString, which
            // for java.util map entries is key=value, followed by "&". For example, {a:1,b:2}
            // gives URL?a=1&b=2& before trimming.
            String paragUrl = URL+"?";
            Set<Map.Entry<String,Object>> set = data.entrySet();
            for(Map.Entry<String,Object> entry:set){
                if(StringUtil.notNull(entry.getKey())){
                    paragUrl = paragUrl+entry+"&";
                }
            }

            // Drops the last character: normally the trailing "&", or the "?" itself when every
            // key was rejected, which leaves the original URL.
            URL = paragUrl.substring(0,paragUrl.length()-1);
        }

        HttpUtil.get(URL).tag(context)
                .addHeader("token", token)
                .addHeader("Authorization", head + token)
                .addHeader("Content-type", "text/html; charset=UTF-8")
                .enqueue(callBack);
    }

    /**
     * Sends only a fixed browser User-Agent header, without the token lookup the other methods
     * perform.
     */
    public static void requestDataByGet1(Context context, String URL, JSONObject data, Callback callBack) {

        HttpUtil.get(URL).tag(context)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 9; vivo 1904 Build/PPR1.180610.011) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/89.0.4389.90 Mobile Safari/537.36")
                .enqueue(callBack);
    }

    /**
     * Sends a DELETE with the same query-string building and token headers as requestDataByGet,
     * but without its Content-type header.
     */
    public static void requestDeleteData(Context context, String URL, JSONObject data, Callback callBack) {

        //取token
        String token = ConstantValues.CURRENT_TOKEN; //取公共token
        if(StringUtil.isNull(token)){
            token = SPLightweightDBUtil.getInstance().getStringData("token", null);
        }
        //取token头
        String head = ConstantValues.CURRENT_TOKEN_HEAD; //取公共token头
        if(StringUtil.isNull(head)){
            head = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
        }
        LogUtil.e("===token:" + head);

        //加request参数
        if(data!=null&&!data.isEmpty()){
            String paragUrl = URL+"?";
            Set<Map.Entry<String,Object>> set = data.entrySet();
            for(Map.Entry<String,Object> entry:set){
                if(StringUtil.notNull(entry.getKey())){
                    paragUrl = paragUrl+entry+"&";
                }
            }

            URL = paragUrl.substring(0,paragUrl.length()-1);
        }
        HttpUtil.delete(URL).tag(context)
                .addHeader("token", token)
                .addHeader("Authorization", head + token)
                .enqueue(callBack);
    }
}
