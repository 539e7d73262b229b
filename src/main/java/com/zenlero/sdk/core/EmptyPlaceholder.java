/*
 * Empty final class that declares no fields or methods.
 */
package com.zenlero.sdk.core;

final class EmptyPlaceholder {
}
