/*
 * Maps a successful response body straight into clazz, with no envelope or code check, so clazz
 * must describe the whole JSON document. A failed status with a JSON object body raises a
 * GatewayException keyed by the HTTP status, using message or, when StringUtil.notNull rejects
 * that, msg. Any other failure raises an HttpException.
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

public class GatewayModelParser2<T> extends ModelParser<T> {

    public GatewayModelParser2(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public T parseResponse(final Response response) throws Exception {
        String resp = response.body().string();

        Log.d("GatewayModelParser", "=====url:"+response.request().url().toString());
        Log.e("GatewayModelParser", "=====url:"+resp);

        if (response.isSuccessful()) {
            // A 2xx body whose content reports an error still parses here as a normal result.
            return JSON.parseObject(resp, clazz);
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
