/*
 * Turns the integer code in a Handler message's arg1 into a ZenleroResult and passes it to the
 * listener held in ZenleroSDK. Codes outside 0 to 4 fall back to NOAD, and a null listener drops
 * the result.
 */
package com.zenlero.sdk;

import android.os.Handler;
import android.os.Message;

/* package */ final class ResultCallback implements Handler.Callback {
	@Override
	public final boolean handleMessage(Message msg) {
		ZenleroResult result = ZenleroResult.NOAD;
		switch (msg.arg1) {
		case 0:
			result = ZenleroResult.SUCCESS;
			break;
		case 1:
			result = ZenleroResult.NOAD;
			break;
		case 2:
			result = ZenleroResult.ERROR;
			break;
		case 3:
			result = ZenleroResult.SKIP;
			break;
		case 4:
			result = ZenleroResult.ADREADY;
			break;
		}
		
		if (ZenleroSDK.mCallBackListener != null)
			ZenleroSDK.mCallBackListener.adcallbackmessage(result);
		
		return true;
	}
}
