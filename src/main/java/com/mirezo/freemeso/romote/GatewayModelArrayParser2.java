/*
 * Turns a gateway response into a list of clazz objects. A 2xx body is read as a JSON envelope:
 * code "0" means success, and its data field is then parsed as a JSON array; any other code is
 * thrown as a GatewayException with the envelope's message. A failed status becomes a
 * GatewayException when the body asks the user to log in again, and an HttpException carrying the
 * status otherwise.
 */
package com.mirezo.freemeso.romote;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.exception.HttpException;
import com.mirezo.freemeso.http.parser.BaseParser;
import com.mirezo.freemeso.util.StringUtil;

import java.util.List;

import okhttp3.Response;

//判断重新登陆
public class GatewayModelArrayParser2<T> extends BaseParser<List<T>> {

    protected Class<T> clazz;

    public GatewayModelArrayParser2(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public List<T> parse(Response response) throws Exception {
        // The body is read before the status check because an OkHttp body can be consumed only
        // once, and both branches need the text.
        String resp = response.body().string();

        Log.d("GatewayModelArrayParser", "=====url:"+response.request().url().toString());
        Log.d("GatewayModelArrayParser", "=====resp:"+resp);

        if (response.isSuccessful()) {
            JSONObject jsonObject= JSON.parseObject(resp);
            String status=jsonObject.getString("status");
            String code=jsonObject.getString("code");

            // getString turns a numeric code into text, so 0 and "0" both pass; a missing code
            // reads as null and is thrown as an error.
            if (!"0".equals(code)){
                String message=jsonObject.getString("message");
                throw new GatewayException(code, message);
            }

            if (clazz == null) {
                return null;
            }
            return JSON.parseArray(jsonObject.getString("data"), clazz);
        } else {//=============异常处理===========

            //token失效============
            if(StringUtil.notNull(resp)&&(resp.contains("重新登录")||resp.contains("用户信息失效"))){
                throw new GatewayException(""+response.code(), resp);
            }

            throw new HttpException(response.code());
        }
    }
}
