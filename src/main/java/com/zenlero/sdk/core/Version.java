/*
 * SDK version sent as the version field of endcard requests.
 */
package com.zenlero.sdk.core;

final class Version {

	public static String VERSION = "1.1.3";
}
