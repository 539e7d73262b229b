/*
 * Empty final class; ActivityChecker keeps one instance of it in a static field.
 */
package com.zenlero.sdk.core;

final class EmptyHolder {
}
