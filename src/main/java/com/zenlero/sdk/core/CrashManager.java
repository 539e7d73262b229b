package com.zenlero.sdk.core;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Sends the stack traces that CrashReporter left in the trace directory to the error-log endpoint,
 * and removes each one that the endpoint took.
 */
final class CrashManager {
    static final String TAG = "CrashManager";

    static void initialize(Context context) {
        File[] traces = new File(AdCacheManager.rootDir + "/trace").listFiles(new StacktraceFilter());
        if (traces == null || !HttpUtils.isNetworkAvailable(context)) {
            return;
        }

        for (File trace : traces) {
            if (send(context, trace).isSuccess()) {
                trace.delete();
            }
        }
    }

    private static ApiResult<String> send(Context context, File trace) {
        ApiResult<String> result = new ApiResult<String>();
        try {
            result.response = HttpUtils.execute(new ErrorLogRequest(context, read(trace)), newClient());
            result.data = result.response.body;
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }

    /**
     * HttpUtils sends with HttpURLConnection and only shuts the client's connections down. The
     * client has no TLS sockets: Android's own org.apache.http.conn.ssl classes stand before the
     * library's, which the default client's TLS set-up needs.
     */
    private static HttpClient newClient() {
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
    }

    private static String read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
