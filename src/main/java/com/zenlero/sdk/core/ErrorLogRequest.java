/*
 * Form-encoded POST that sends one client log string as the q parameter and keeps the base class's
 * default headers.
 */
package com.zenlero.sdk.core;

import android.content.Context;

final class ErrorLogRequest extends ApiRequest<String> {
	public ErrorLogRequest(Context context, String log) {
		super(context, "http://adserver.example/error/app_client_log.html");
		addParam("q", log);
	}

	@Override
	public final HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	public final String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	protected final void setDefaultHeaders() {
		super.setDefaultHeaders();
	}
}
