/*
 * Builds and sends HTTP requests through one lazily created OkHttpClient. The static post, get and
 * delete start a RequestBuilder. Its chained setters only record headers, a tag, form params, a
 * raw body or file parts, and nothing is assembled until enqueue calls build. build picks the
 * body: file parts make a multipart form that also carries the params, and otherwise a POST
 * without a raw body sends the params as a URL-encoded form. The reply goes to the given Callback
 * on OkHttp's own thread.
 */
package com.mirezo.freemeso.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Request builder over one shared OkHttpClient: HttpUtil.post(url).tag(ctx).addHeader(..).params(map).enqueue(cb).
 */
public class HttpUtil {

    private static OkHttpClient client;

    /**
     * Synchronized so that two first calls cannot create two clients. Every call returns the same
     * client, with a 20 s connect timeout and 60 s read and write timeouts.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        }
        return client;
    }

    public static RequestBuilder post(String url) {
        return new RequestBuilder("POST", url);
    }

    public static RequestBuilder get(String url) {
        return new RequestBuilder("GET", url);
    }

    public static RequestBuilder delete(String url) {
        return new RequestBuilder("DELETE", url);
    }

    public static class RequestBuilder {
        private final String method;
        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private Object tag;
        private Map<String, String> params;
        private RequestBody body;
        private MultipartBody.Builder multipart;

        RequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** A null name or value (such as the token before login) is left out. */
        public RequestBuilder addHeader(String name, String value) {
            if (name != null && value != null) {
                // Headers.Builder.add appends, so a name added twice is sent twice.
                headers.add(name, value);
            }
            return this;
        }

        /** Form fields; with addFile they become parts of the multipart body. Null values are left out. */
        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder setBodyString(String mediaType, String content) {
            // A null content is sent as an empty body of the given type. This body is used only
            // when no file was added.
            body = RequestBody.create(MediaType.parse(mediaType), content == null ? "" : content);
            return this;
        }

        /** A file part; its file name goes URL-encoded, since header values must be ASCII. */
        public RequestBuilder addFile(String name, File file) {
            if (multipart == null) {
                // The multipart builder is made on the first file and reused, so each call adds
                // one more part.
                multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            }
            try {
                multipart.addFormDataPart(name, URLEncoder.encode(file.getName(), "UTF-8"),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        private Request build() {
            RequestBody requestBody = body;
            if (multipart != null) {
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Params are added after the file parts, and a null value is skipped.
                        if (e.getValue() != null) multipart.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
                requestBody = multipart.build();
            } else if (requestBody == null && "POST".equals(method)) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
                    }
                }
                requestBody = form.build();
            }
            // GET and DELETE reach here with a null body unless a raw body was set.
            return new Request.Builder().url(url).headers(headers.build()).tag(tag).method(method, requestBody).build();
        }

        public void enqueue(Callback callback) {
            getClient().newCall(build()).enqueue(callback);
        }
    }
}
