package com.zenlero.sdk;

/**
 * Hears the one result of each SDK call that shows or checks an ad.
 */
public interface onZenleroListener {
	void adcallbackmessage(ZenleroResult result);
}
