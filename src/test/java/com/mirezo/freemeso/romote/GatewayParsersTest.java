/*
 * Feeds the gateway envelope parsers OkHttp responses built in memory and checks their outcomes.
 * Each parser type has its own success code and its own field for the message. Non-2xx replies
 * fail with a GatewayException when the parser reads the body, or with an HttpException carrying
 * the status. The failure helper runs one parse and insists on the exact exception class.
 */
package com.mirezo.freemeso.romote;

import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.http.exception.GatewayException;
import com.mirezo.freemeso.http.exception.HttpException;
import com.mirezo.freemeso.http.parser.BaseParser;
import com.mirezo.freemeso.http.parser.FileParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The envelope parsers on replies built here: success codes, error codes, non-2xx bodies. */
@RunWith(RobolectricTestRunner.class)
public class GatewayParsersTest {

    /**
     * The URL is never contacted, because the parsers only read the response object. The body is
     * always labelled application/json, even when it is plain text or HTML.
     */
    private static Response reply(int status, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/x").build())
                .protocol(Protocol.HTTP_1_1).code(status).message("-")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    /** Parses, expecting a failure of the given type; returns it. */
    private static <E extends Exception> E failure(Class<E> type, BaseParser<?> parser, int status, String body) {
        try {
            parser.parse(reply(status, body));
        } catch (Exception e) {
            // The exact class is compared, not instanceof, so a subclass of the expected exception
            // fails here.
            assertEquals(type, e.getClass());
            return type.cast(e);
        }
        // Reached only when parse returned normally; the null return after it is never used.
        fail("parsed " + body);
        return null;
    }

    @Test
    public void eachEnvelopeAcceptsOnlyItsOwnSuccessCode() throws Exception {
        // GatewayModelParser accepts only "0" and returns the data object. Any other code becomes
        // a GatewayException carrying that code and the "message" text.
        assertEquals(1, new GatewayModelParser<>(JSONObject.class).parse(reply(200, "{\"code\":\"0\",\"data\":{\"a\":1}}")).getIntValue("a"));
        GatewayException e = failure(GatewayException.class, new GatewayModelParser<>(JSONObject.class), 200, "{\"code\":\"1\",\"message\":\"refused\"}");
        assertEquals("1", e.getCode());
        assertEquals("refused", e.getMessage());

        // GatewayModelParser1 succeeds on code 1, given here as a number. It takes its error text
        // from "msg" instead.
        assertEquals(2, new GatewayModelParser1<>(JSONObject.class).parse(reply(200, "{\"code\":1,\"data\":{\"a\":2}}")).getIntValue("a"));
        assertEquals("by msg", failure(GatewayException.class, new GatewayModelParser1<>(JSONObject.class), 200, "{\"code\":\"0\",\"msg\":\"by msg\"}").getMessage());

        // GatewayModelParser3 succeeds on 200 and returns the whole envelope rather than data, so
        // the token is read under "data". Its data here is a JSONObject.
        JSONObject envelope = new GatewayModelParser3<>(JSONObject.class).parse(reply(200, "{\"code\":200,\"data\":{\"token\":\"t\"}}"));
        assertEquals("t", envelope.getJSONObject("data").getString("token"));
        failure(GatewayException.class, new GatewayModelParser3<>(JSONObject.class), 200, "{\"code\":\"0\",\"data\":{}}");
        // GatewayStringParser accepts "200" as a string and returns the data value as text.
        assertEquals("tok", new GatewayStringParser<>(Object.class).parse(reply(200, "{\"code\":\"200\",\"data\":\"tok\"}")));

        // The array parsers differ the same way: GatewayModelArrayParser1 succeeds on "1" and
        // GatewayModelArrayParser on "0".
        List<JSONObject> banners = new GatewayModelArrayParser1<>(JSONObject.class).parse(reply(200, "{\"code\":\"1\",\"data\":[{\"bannerType\":\"3\"}]}"));
        assertEquals("3", banners.get(0).getString("bannerType"));
        assertEquals("none", failure(GatewayException.class, new GatewayModelArrayParser1<>(JSONObject.class), 200, "{\"code\":\"0\",\"message\":\"none\"}").getMessage());
        assertEquals("x", new GatewayModelArrayParser<>(String.class).parse(reply(200, "{\"code\":\"0\",\"data\":[\"x\"]}")).get(0));
    }

    @Test
    public void failedStatusGivesTheJsonMessageTheReloginTextOrTheStatus() throws Exception {
        // For a non-2xx JSON body, the code is the HTTP status as a string and the message comes
        // from the body.
        GatewayException e = failure(GatewayException.class, new GatewayModelParser<>(Object.class), 500, "{\"message\":\"服务异常\"}");
        assertEquals("500", e.getCode());
        assertEquals("服务异常", e.getMessage());

        String relogin = "用户信息失效，请重新登录";
        // A 401 whose body is plain text passes that text through as the message. Three different
        // parsers are checked for this.
        assertEquals(relogin, failure(GatewayException.class, new GatewayModelParser<>(Object.class), 401, relogin).getMessage());
        assertEquals(relogin, failure(GatewayException.class, new GatewayModelParser5<>(Object.class), 401, relogin).getMessage());
        assertEquals(relogin, failure(GatewayException.class, new GatewayModelArrayParser2<>(Object.class), 401, relogin).getMessage());

        // A non-JSON 502 body gives an HttpException with the numeric status instead of a
        // GatewayException.
        assertEquals(502, failure(HttpException.class, new GatewayModelParser1<>(Object.class), 502, "<html>Bad Gateway</html>").getCode());
        // The nanoTime suffix keeps the target unique, so a file from an earlier run cannot make
        // the exists check pass or fail by chance.
        File target = new File(System.getProperty("java.io.tmpdir"), "parser-" + System.nanoTime());
        assertEquals(404, failure(HttpException.class, new FileParser(target), 404, "missing").getCode());
        // A failed download must not leave a file at the target.
        assertFalse(target.exists());
    }
}
