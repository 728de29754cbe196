/*
 * Parses a gateway envelope that marks success with code "1" into a clazz object taken from its
 * data field. An error code becomes a GatewayException whose text joins message with the status
 * field, using msg when message is not accepted. A failed status raises a GatewayException from a
 * JSON body's message or msg, and an HttpException otherwise.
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

public class GatewayModelParser4<T> extends ModelParser<T> {

    public GatewayModelParser4(Class<T> clazz) {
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

            if ("1".equals(code)){
                if (clazz == null) {
                    return null;
                }
                if (jsonObject.getString("data")==null) {
                    // When data is absent, the empty string is handed to fastjson instead of
                    // returning null as the null-clazz case does. The result therefore follows
                    // fastjson's handling of empty input.
                    return JSON.parseObject("", clazz);
                }
                return JSON.parseObject(jsonObject.getString("data"), clazz);
            }
            else{
                String message=jsonObject.getString("message");
                String msg=jsonObject.getString("msg");
                if (StringUtil.notNull(message)) {
                    // status is appended directly after the text: message "fail" with status "3"
                    // gives "fail3".
                    throw new GatewayException(code, message+status);
                }
                else{
                    throw new GatewayException(code, msg+status);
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
                    throw new GatewayException("" + response.code(), msg);
                }
            }

            throw new HttpException(response.code());
        }
    }
}
