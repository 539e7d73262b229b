/*
 * Declares an empty final class with no fields or methods.
 */
package com.zenlero.sdk.core;

final class ConstantsHolder {
}
