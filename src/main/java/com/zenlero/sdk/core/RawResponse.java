/*
 * Mutable holder that HttpUtils.execute fills with headers, status, body text and elapsed
 * milliseconds.
 */
package com.zenlero.sdk.core;

import java.util.HashMap;

final class RawResponse {
    public HashMap<String,String> headers;
    public int statusCode;
    public String statusMessage = "";
    public String body = "";
    public long elapsedTime;
}
