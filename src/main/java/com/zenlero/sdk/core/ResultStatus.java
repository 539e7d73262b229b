/*
 * Names the two states a result can carry, one marking a network failure.
 */
package com.zenlero.sdk.core;

enum ResultStatus {
    NONE,
    NETWORK_EXCEPTION
}
