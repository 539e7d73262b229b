/*
 * Receives SDK results and destroys the current ad controller. It then forwards each result to the
 * app's Handler.Callback as a Message, with the result in obj and a numeric code in arg1.
 */
package com.zenlero.sdk.core;

import android.os.Message;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

final class MessageListener implements onZenleroListener {
    final __zenlero_sdk sdk;

    MessageListener(__zenlero_sdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void adcallbackmessage(ZenleroResult zenleroResult) {
        // The controller is destroyed on every result, even when no callback is set.
        if (this.sdk.adController != null) {
            this.sdk.adController.destroy();
        }
        if (this.sdk.callback != null) {
            int what = 0;
            // The Message goes straight to handleMessage, not through a Handler, so the callback
            // runs on whichever thread reported the result.
            Message msg = new Message();
            // Codes: SUCCESS 0, NOAD 1, ERROR 2, SKIP 3, ADREADY 4. Any unlisted value keeps the
            // default 0.
            switch (zenleroResult) {
                case ADREADY:
                    what = 4;
                    break;
                case SUCCESS:
                    what = 0;
                    break;
                case NOAD:
                    what = 1;
                    break;
                case ERROR:
                    what = 2;
                    break;
                case SKIP:
                    what = 3;
                    break;
            }
            msg.arg1 = what;
            msg.obj = zenleroResult;
            this.sdk.callback.handleMessage(msg);
        }
    }
}
