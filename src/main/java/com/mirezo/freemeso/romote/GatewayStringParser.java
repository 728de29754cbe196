/*
 * Returns the data field of a gateway envelope as raw text when code is "200", and otherwise
 * raises a GatewayException carrying the envelope's message. A failed status gives a
 * GatewayException from a JSON body's message, or an HttpException with the status. clazz is only
 * tested for null and is not used to convert data.
 */
package com.mirezo.freemeso.romote;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.exception.HttpException;
import com.mirezo.freemeso.http.parser.ModelParser;

import okhttp3.Response;

public class GatewayStringParser<T> extends ModelParser<T> {

    public GatewayStringParser(Class<T> clazz) {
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
                if (clazz == null||jsonObject.getString("data")==null) {
                    return null;
                }
                // The text is returned through an unchecked cast, so T must be String or a
                // supertype of it. Any other T fails with a ClassCastException where the caller
                // uses the value.
                return (T)jsonObject.getString("data");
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
