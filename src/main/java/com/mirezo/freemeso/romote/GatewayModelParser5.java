/*
 * Maps a gateway response onto a clazz object by the same rules as GatewayModelParser. Success
 * needs code "0"; data is then parsed into clazz, and a missing data field or a null clazz yields
 * null. A failed status becomes a GatewayException built first from a JSON body's message, then
 * from the whole body when it asks for re-login. Otherwise it becomes an HttpException carrying
 * the status code.
 */
package com.mirezo.freemeso.romote;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.exception.HttpException;
import com.mirezo.freemeso.http.parser.ModelParser;
import com.mirezo.freemeso.util.StringUtil;

import okhttp3.Response;

//判断重新登陆
public class GatewayModelParser5<T> extends ModelParser<T> {

    public GatewayModelParser5(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public T parseResponse(final Response response) throws Exception {
        String resp = response.body().string();

        Log.d("GatewayModelParser", "=====url:"+response.request().url().toString());
        Log.d("GatewayModelParser", "=====url:"+resp);

        if (response.isSuccessful()) {
            JSONObject jsonObject= JSON.parseObject(resp);
            String status=jsonObject.getString("status");
            String code=jsonObject.getString("code");

            // A missing code reads as null, fails the comparison and is thrown as a
            // GatewayException with a null code.
            if (!"0".equals(code)){
                String message=jsonObject.getString("message");
                throw new GatewayException(code, message);
            }

            if (clazz == null||jsonObject.getString("data")==null) {
                return null;
            }

            return JSON.parseObject(jsonObject.getString("data"), clazz);
        } else {//=============异常处理===========

//==========异常JSON数据

            if(resp!=null&&JSON.isValidObject(resp))
            {
                JSONObject jsonObject= JSON.parseObject(resp);
                String message=jsonObject.getString("message");
                throw new GatewayException("" + response.code(), message);
            }

            //token失效============
            if(StringUtil.notNull(resp)&&(resp.contains("重新登录")||resp.contains("用户信息失效"))){
                // Matches the phrases meaning "log in again" and "user information expired"; on a
                // match the raw body becomes the exception message.
                throw new GatewayException(""+response.code(), resp);
            }

            throw new HttpException(response.code());
        }
    }
}
