/*
 * Process-wide mutable settings held in public static fields: the current user's session values,
 * the selected project, road and trace ids, map coordinate-type flags, default colours and widths
 * for points, traces and road types, and web page URL templates. Nothing is final, so any code can
 * reassign these values at runtime. CURRENT_LANGUAGE is read from SPLightweightDBUtil once, when
 * the class is first loaded, and falls back to "zh-rCN" if nothing is stored. A later change to
 * the stored value does not reach this field unless it is assigned again. The URL templates join
 * WebRoot.ROOT_url with a hash route and carry {} placeholders, in the order the query names show:
 * token, then userId (newsInfoId sits between them for NEWS_INFO_URL).
 */
package com.mirezo.freemeso.config;

import android.location.Location;

import com.mirezo.freemeso.romote.WebRoot;
import com.mirezo.freemeso.util.SPLightweightDBUtil;

/**
 * CURRENT_COORD_TYPE starts as MAP_COORD_TYPE_GPS, which is 0; MAP_COORD_TYPE_GOOGLE is 1. Because
 * both "constants" are plain mutable ints, compare against the fields themselves rather than
 * against literals. The id strings start empty and CURRENT_ROLE_COLE starts as "1".
 */
public class ConstantValues {
    /**
     * 当前用户uid
     */
    public static String CURRENT_UID = "";
    /**
     * 当前用户手机号
     */
    public static String CURRENT_PHONE = "";
    /**
     * 当前用户名字
     */
    public static String CURRENT_NAME = "";
    /**
     * 当前用户昵称
     */
    public static String CURRENT_NICK_NAME = "";
    /**
     * 当前用户角色
     */
    public static String CURRENT_ROLE_COLE = "1";
    /**
     * 当前用户token_head
     */
    public static String CURRENT_TOKEN_HEAD = "";
    /**
     * 当前用户token
     */
    public static String CURRENT_TOKEN = "";
    /**
     * 当前选中的项目ID
     */
    public static String CURRENT_PROJECT_ID = "";
    /**
     * 当前选中的路线ID
     */
    public static String CURRENT_ROAD_ID = "";
    /**
     * 开始录制坐标
     */
    public static String CURRENT_TRACE_ID = "";
    /**
     * 当前访问系统的OAToken
     */
    public static String CURRENT_OA_TOKEN = "";

    /**
     * 当前语言
     */

    public static String CURRENT_LANGUAGE = SPLightweightDBUtil.getInstance().getStringData("language", "zh-rCN");

    /**
     * 上次的定位信息
     */
    public static Location lastLoc;
    /**
     * 本地坐标系
     */
    public static int MAP_COORD_TYPE_GPS = 0;
    /**
     * 国外坐标系
     */
    public static int MAP_COORD_TYPE_GOOGLE = 1;
    /**
     * 当前地图坐标系
     */
    public static int CURRENT_COORD_TYPE = MAP_COORD_TYPE_GPS;
    /**
     * 点的默认颜色
     */
    public static String CURRENT_POINT_COLOR = "#FF3B30";
    /**
     * 轨迹的默认颜色
     */
    public static String CURRENT_TRACE_COLOR = "#F9686E";

    /**
     * 打开轨迹的默认宽度
     */
    public static int CURRENT_TRACE_WIDTH = 2;

    /**
     * 是否需要记录轨迹
     */
    public static boolean NEED_RECORD_TRACE = false;

    /**
     * 当前走过的距离
     */
    public static double currentMiles = 0d;

    /**
     * 离线地图的颜色
     */
    public static String OFFLINE_MAP_COLOR = "#FFA000";

    /**
     * 默认道路的颜色
     */
    public static String CURRENT_COLOR_JCL = "#0B50A7";
    /**
     * 基础道路的颜色
     */
    public static String CURRENT_COLOR_JZL = "#4BD863";
    /**
     * 改造道路的颜色
     */
    public static String CURRENT_COLOR_GZL = "#F414FC";
    /**
     * 施工道路的颜色
     */
    public static String CURRENT_COLOR_XXL = "#7E5FFB";


    /**
     * 其他道路的颜色
     */
    public static String CURRENT_COLOR_QTL = "#FE9400";

    /**
     * 工单地址s
     */
    public static String SERVER_URL = WebRoot.ROOT_url + "/#/goods/all?token={}&userId={}";

    /**
     * 资源地址url
     */
    public static String RESOURCES_URL = WebRoot.ROOT_url + "/#/index?token={}&userId={}";
    /**
     * 我的
     */
    public static String MY_URL = WebRoot.ROOT_url + "/#/my?token={}&userId={}";
    /**
     * 新闻公告详情
     */
    public static String NEWS_INFO_URL = WebRoot.ROOT_url + "/#/newsDetail?token={}&newsInfoId={}&userId={}";

}
