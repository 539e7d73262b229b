package com.zenlero.sdk;

public class ZenleroConstant {
	/** 개발자 Update Code */
	public static final boolean UPDATE_DEVELOPER = false;
	
	/** Zenlero SDK Version */
	public static final String DEFAULT_SDK_VERSION = "1.1.3";
}
