/*
 * Background task that calls the advertising client's static getAdvertisingIdInfo(Context)
 * reflectively and passes any non-null result to AdvertisingIdHelper.storeAdvertisingInfo on the
 * worker thread. The context is held weakly; if it has been collected before the task runs, the
 * lookup is skipped.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

final class AdvertisingIdTask extends AsyncTask {

    private WeakReference<Context> contextRef;
    private WeakReference<Object> resultRef;

    public AdvertisingIdTask(Context context) {
        contextRef = new WeakReference<Context>(context);
        resultRef = new WeakReference<Object>(null);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadAdvertisingInfo();
    }

    @Override
    protected final void onPostExecute(Object advertisingInfo) {
        resultRef.get();
    }

    private Void loadAdvertisingInfo() {
        try {
            Context context = contextRef.get();
            if (context != null) {
                // Built with a null target, then marked static with an explicit class, because
                // ReflectiveCall takes the class only from a non-null target.
                ReflectiveCall getAdvertisingIdInfo = new ReflectiveCall(null, "getAdvertisingIdInfo");
                Class advertisingIdClientClass = Class.forName(AdvertisingIdHelper.advertisingIdClassName);
                getAdvertisingIdInfo.isStatic = true;
                getAdvertisingIdInfo.targetClass = advertisingIdClientClass;
                // Types and arguments are added in matching order so that
                // getAdvertisingIdInfo(Context) is selected.
                getAdvertisingIdInfo.paramTypes.add(Context.class);
                getAdvertisingIdInfo.args.add(context);

                Object advertisingInfo = getAdvertisingIdInfo.invoke();
                if (advertisingInfo != null) {
                    AdvertisingIdHelper.storeAdvertisingInfo(advertisingInfo);
                }
            }
        } catch (Exception e) {
            Tracker.logError();
        }

        return null;
    }
}
