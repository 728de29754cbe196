/*
 * Checks a gateway envelope for code "200" and then maps the whole body, not just its data field,
 * into clazz. Other codes raise a GatewayException with the envelope's message. A failed status
 * raises a GatewayException with the message of a JSON body, or an HttpException when the body is
 * not a JSON object.
 */
package com.mirezo.freemeso.romote;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.exception.HttpException;
import com.mirezo.freemeso.http.parser.ModelParser;

import okhttp3.Response;

public class GatewayModelParser3<T> extends ModelParser<T> {

    public GatewayModelParser3(Class<T> clazz) {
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

            if ("200".equals(code)){
                // data is only tested for presence. An envelope without data returns null, even
                // though the object returned below is built from the full response.
                if (clazz == null||jsonObject.getString("data")==null) {
                    return null;
                }
                return JSON.parseObject(resp, clazz);
            }
            else{
                String message=jsonObject.getString("message");
                throw new GatewayException(code, message);
            }
        } else
        {

//==========异常JSON数据

            if(resp!=null&&JSON.isValidObject(resp))
            {
                JSONObject jsonObject= JSON.parseObject(resp);
                String message=jsonObject.getString("message");
                throw new GatewayException("" + response.code(), message);
            }


            throw new HttpException(response.code());
        }
    }
}
