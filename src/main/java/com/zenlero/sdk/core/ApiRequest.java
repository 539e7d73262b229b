/*
 * Base for HTTP requests that HttpUtils.execute reads: subclasses give the url and may override
 * getMethod and getContentType, and callers fill params through addParam. One params map serves
 * twice, as request headers via applyParams and as the query string or body via getEncodedBody,
 * form-encoded or JSON depending on the content type. Headers are filled only when
 * setDefaultHeaders runs.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ApiRequest<T> {
    protected Context context;
    String url;
    ResponseListener<T> listener;
    protected HashMap<String,String> headers = new HashMap<String, String>();
    protected HashMap<String,String> params = new HashMap<String, String>();

    public ApiRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    public final void addParam(String key, String value) {
        // Null or empty values are dropped, so no bare key= pair is sent; a repeated key replaces
        // the earlier value.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        params.put(key, value);
    }

    public final void applyParams(HttpURLConnection connection) {
        // Each param also becomes a request header; a failure on one key is printed and the
        // remaining keys are still applied.
        for(String key : params.keySet()) {
            String value = params.get(key);
            try {
                connection.addRequestProperty(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getContentType() {
        if(getMethod() == HttpMethod.POST) {
            return "application/x-www-form-urlencoded";
        }
        else {
            return "text/plain";
        }
    }

    protected void setDefaultHeaders() {
        headers.put("Content-Type", getContentType());
        headers.put("User-Agent", HttpUtils.getUserAgent(context));
    }

    public final Context getContext() {
        return context;
    }

    private String buildQueryString(boolean encode) {
        // Pairs follow HashMap iteration order, so their order is unspecified. Example: params a=1
        // and b=x y encode as a=1&b=x%20y or as b=x%20y&a=1.
        String data = "";


        for (String key : params.keySet()) {
            String value   = params.get(key);
            if (!TextUtils.isEmpty(data)) {
                data += "&";
            }
            if (encode) {
                data += Uri.encode(key, "UTF-8") + "=" + Uri.encode(value, "UTF-8");
            } else {
                data += key + "=" + value;
            }

        }

        return data;
    }

    private String toJsonBody() {
        JSONObject json = new JSONObject();

        for(String key : params.keySet()) {
            String value = params.get(key);
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    public final String getEncodedBody() {
        // JSON is used only when getContentType returns exactly application/json, which the base
        // never does, so a subclass must override it to get a JSON body.
        return "application/json".equals(getContentType()) ? toJsonBody() : buildQueryString(true);
    }

    public final String getRawBody() {
        return "application/json".equals(getContentType()) ? toJsonBody() : buildQueryString(false);
    }

    public final String getHeadersString() {
        return headers.toString();
    }

}
