/*
 * Maps a gateway response onto a single clazz object. A 2xx body is a JSON envelope whose code
 * must be "0"; its data field is then parsed into clazz, and a missing data field yields null. A
 * failed status becomes a GatewayException keyed by the HTTP status. It takes the message field
 * from a JSON body, or the whole text when that text asks for a new login. Any other failure
 * becomes an HttpException.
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
public class GatewayModelParser<T> extends ModelParser<T> {

    public GatewayModelParser(Class<T> clazz) {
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

            if (!"0".equals(code)){
                String message=jsonObject.getString("message");
                throw new GatewayException(code, message);
            }

            // A null clazz or an absent data field returns null early, instead of handing null
            // text to fastjson.
            if (clazz == null||jsonObject.getString("data")==null) {
                return null;
            }
            return JSON.parseObject(jsonObject.getString("data"), clazz);
        } else {//=============异常处理===========

//==========异常JSON数据
            if(resp!=null&&JSON.isValidObject(resp))
            {
                // The JSON check runs before the login-text check. A JSON error body that mentions
                // re-login is therefore reported with its message field, and only non-JSON bodies
                // reach the text match below.
                JSONObject jsonObject= JSON.parseObject(resp);
                String message=jsonObject.getString("message");
                throw new GatewayException(""+response.code(), message);
            }

            //token失效============
            if(StringUtil.notNull(resp)&&(resp.contains("重新登录")||resp.contains("用户信息失效"))){
                throw new GatewayException(""+response.code(), resp);
            }

            throw new HttpException(response.code());
        }
    }
}
