package com.zenlero.sdk.core;

/**
 * Receives the result of an ApiRequest.
 */
interface ResponseListener<T> {
}
