package com.mob.tools.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

/** Stand-in for the SDK's JSON helper, handed on to fastjson. */
public class HashonHelper {

	public static String fromObject(Object value) {
		return JSON.toJSONString(value);
	}

	public static String fromHashMap(HashMap<String, Object> map) {
		return JSON.toJSONString(map);
	}

	public static Object fromJson(String json, Class<?> type) {
		return JSON.parseObject(json, type);
	}
}
