/*
 * Network helpers. execute performs one ApiRequest over HttpURLConnection and fills a RawResponse:
 * GET and DELETE params go into the url, POST and PUT params into the body, and each param is also
 * added as a header. isNetworkAvailable reports whether an active connected network exists, and
 * getUserAgent computes a user agent once and caches it. The HttpClient argument is only shut down
 * at the end.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

class HttpUtils {
    public static RawResponse execute(ApiRequest request, HttpClient client) throws Exception {
        RawResponse result = new RawResponse();
        String url = request.url;
        long start_time = SystemClock.elapsedRealtime();

        // GET and DELETE carry params in the query: a url u with param a=1 becomes u?a=1; with no
        // params the url is left unchanged.
        if (request.getMethod() == HttpMethod.GET || request.getMethod() == HttpMethod.DELETE) {
            String query_string = request.getEncodedBody();
            if (!TextUtils.isEmpty(query_string)) {
                url += "?" + query_string;
            }
        }

        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
        // Connecting and reading each give up after 2500 ms, raising an exception that the catch
        // below rethrows.
        conn.setConnectTimeout(2500);
        conn.setReadTimeout(2500);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        // Request properties can only be added before the connection opens, so this comes before
        // any I/O.
        request.applyParams(conn);

        conn.setRequestMethod(request.getMethod().toString());


        try {
            // log messages are built, but the logger call takes no arguments
            new StringBuilder("[").append(request.getMethod().toString()).append(" req]\n").append(url);
            Tracker.logDebug();
            new StringBuilder("[header]").append(request.getHeadersString());
            Tracker.logDebug();
            request.getRawBody();
            Tracker.logDebug();
            // setDoOutput must be set before getOutputStream, and opening the output stream also
            // connects for POST and PUT.
            if (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
                String data = request.getEncodedBody();
                conn.setDoOutput(true);
                conn.addRequestProperty("Content-Type", request.getContentType());

                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                // getBytes uses the platform charset, which is UTF-8 on Android.
                writer.write(data.getBytes());
                writer.close();
            }

            HttpResponse response = null;
            String responseString = "";

            ProtocolVersion httpVersion = new ProtocolVersion("HTTP", 1, 1);

            // For GET and DELETE this call is what sends the request; -1 means the reply was not
            // valid HTTP.
            if (conn.getResponseCode() == -1) {
                throw new Exception("Could not retrieve response code from HttpUrlConnection.");
            }

            StatusLine responseStatus = new BasicStatusLine(httpVersion, conn.getResponseCode(), conn.getResponseMessage());

            response = new BasicHttpResponse(responseStatus);
            // getHeaderField(name) returns the last value, so a repeated header keeps only one
            // value.
            for (String name : conn.getHeaderFields().keySet()) {
                if (name != null) { // the status line is listed under no name
                    response.addHeader(name, conn.getHeaderField(name));
                }
            }

            // getInputStream throws for error statuses such as 404 or 500, so those replies end in
            // the catch and are rethrown rather than returned.
            InputStream in = conn.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // All chunks are collected before decoding, so a UTF-8 character split across two
                // 8192-byte reads still decodes correctly.
                byte[] buffer = new byte[8192];
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    bo.write(buffer, 0, len);
                }
                responseString = new String(bo.toByteArray(), "UTF-8");
            }

            Header[] headers = response.getAllHeaders();
            result.headers = new HashMap<String, String>();
            for (Header h : headers) {
                result.headers.put(h.getName(), h.getValue());
            }

            result.statusCode = response.getStatusLine().getStatusCode();
            result.statusMessage = response.getStatusLine().getReasonPhrase();
            result.body = responseString;
            // Covers url building, connecting, upload and the full body read, in milliseconds.
            result.elapsedTime = SystemClock.elapsedRealtime() - start_time;

            new StringBuilder("[rsp]\n[StatusCode]").append(result.statusCode).append("\n").append(responseString);
            Tracker.logDebug();
            return result;

        } catch ( Exception e ) {
            e.printStackTrace();
            new StringBuilder("[rsp]\n[Error]").append(e.getMessage())
                    .append("\nurl :").append(url)
                    .append("\n").append(e.toString());
            Tracker.logDebug();

            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            // Runs on success and failure alike; the given client's connection manager is shut
            // down, so that client cannot serve another call.
            client.getConnectionManager().shutdown();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Starts true and is cleared for a null context, no active network, or an active network
        // that is not connected.
        boolean b = true;

        if (context == null) {
            b = false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info != null) {
                if (info.isConnected()) {

                    // No branch changes the result, so mobile, Wi-Fi and any other connected type
                    // count as available.
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            break;
                        default:
                            break;
                    }
                } else {
                    b = false;
                }
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * volatile so the unlocked first read sees a value published by another thread.
     */
    private static volatile String cachedUserAgent;
    private static final String defaultUserAgent = System.getProperty("http.agent");

    public static String getUserAgent(Context context) {
        String userAgent = cachedUserAgent;
        if (userAgent == null) {
            synchronized (HttpUtils.class) {
                userAgent = cachedUserAgent;
                if (userAgent == null) {
                    // A WebView may only be built on the main thread, so other threads use the
                    // http.agent property; the first call that obtains a non-null value fixes it
                    // for the whole process.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        try {
                            userAgent = new WebView(context).getSettings().getUserAgentString();
                        } catch (Exception e) {
                            userAgent = defaultUserAgent;
                        }
                    } else {
                        userAgent = defaultUserAgent;
                    }
                    // A null result leaves the cache empty, so the next call tries again.
                    cachedUserAgent = userAgent;
                }
            }
        }
        return userAgent;
    }
}
