/*
 * Ad outcomes; ResultCallback maps codes 0 to 4 onto them in order.
 */
package com.zenlero.sdk;

public enum ZenleroResult {
	SUCCESS,
	NOAD,
	ERROR,
	SKIP,
	ADREADY
}
