package com.mirezo.freemeso.util;

import com.mirezo.freemeso.ApplicationEx;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

public class ZhuGeTools {

    /**
     * 记录点位事件
     *
     * @param event 事件名称
     */
    public static void addPointTrack(String event) {
        // This uses the application-wide instance, so it throws NullPointerException if
        // ApplicationEx.instance is still null.
        ZhugeSDK.getInstance().track(ApplicationEx.instance.getBaseContext(), event);
    }

    /**
     * 添加点位事件以及属性
     *
     * @param address 地址
     * @param lon 经度
     * @param lat 纬度
     * @param country 国家
     * @param province 省份
     * @param city 城市
     * @param county 区县
     * @param street 街道
     */
    public static void addPointTrack(String address, String lon, String lat, String country, String province, String city, String county, String street) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("address", address);
        map.put("lon", lon);
        map.put("lat", lat);
        map.put("country", country);
        map.put("province", province);
        map.put("city", city);
        map.put("county", county);
        map.put("street", street);
        // Every call records the same fixed event name whatever the arguments. Null arguments go
        // into the map as null.
        ZhugeSDK.getInstance().track(ApplicationEx.instance.getBaseContext(), "踏勘结束项目", map);
    }
}
