/*
 * Lists the four HTTP verbs a request can be sent with.
 */
package com.zenlero.sdk.core;

enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
