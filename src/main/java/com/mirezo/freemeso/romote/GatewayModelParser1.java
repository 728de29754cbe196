/*
 * Maps a gateway response onto a clazz object for endpoints whose envelope marks success with code
 * "1". On success the data field is parsed into clazz, and null is returned when clazz or data is
 * missing. Any other code, and any failed status with a JSON body, raises a GatewayException. Its
 * text is the message field when StringUtil.notNull accepts it, and the msg field otherwise. A
 * failed status with a non-JSON body raises an HttpException.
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

public class GatewayModelParser1<T> extends ModelParser<T> {

    public GatewayModelParser1(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public T parseResponse(final Response response) throws Exception {
        String resp = response.body().string();

        Log.d("GatewayModelParser", "=====url:"+response.request().url().toString());
        Log.e("GatewayModelParser", "=====url:"+resp);

        if (response.isSuccessful()) {
            JSONObject jsonObject= JSON.parseObject(resp);
            String status=jsonObject.getString("status");
            String code=jsonObject.getString("code");

            // Only "1" counts as success here; a code of "0" or a missing code falls into the
            // error branch.
            if ("1".equals(code)){
                if (clazz == null||jsonObject.getString("data")==null) {
                    return null;
                }
                return JSON.parseObject(jsonObject.getString("data"), clazz);
            }
            else{
                String message=jsonObject.getString("message");
                String msg=jsonObject.getString("msg");
                if (StringUtil.notNull(message)) {
                    throw new GatewayException(code, message);
                }
                else{
                    throw new GatewayException(code, msg);
                }

            }

        } else {//=============异常处理===========

//==========异常JSON数据
            if(resp!=null&&JSON.isValidObject(resp))
            {
                JSONObject jsonObject= JSON.parseObject(resp);
                String message=jsonObject.getString("message");
                String msg=jsonObject.getString("msg");
                if (StringUtil.notNull(message)) {
                    throw new GatewayException("" + response.code(), message);
                }
                else{
                    // Reached when message is not accepted; msg may itself be absent, which leaves
                    // the exception text null.
                    throw new GatewayException("" + response.code(), msg);
                }
            }

            throw new HttpException(response.code());
        }
    }
}
