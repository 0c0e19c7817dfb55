package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Part of this project's small replacement of the Play expansion downloader library: the base of
 * the app's download service. Each start asks the licensing server for the expansion files and
 * broadcasts the resulting state to the connected screen; a pause request reports the pause.
 */
public abstract class DownloaderService extends Service {
    static final String ACTION_STATE = "com.google.android.vending.expansion.downloader.STATE";
    static final String EXTRA_STATE = "state";
    private static final String EXTRA_PAUSE = "pause";

    public static void requestPause(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PAUSE, true));
    }

    public static void requestResume(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(EXTRA_PAUSE, false)) {
            reportState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
        } else {
            reportState(IDownloaderClient.STATE_FETCHING_URL);
            // Without a licence the server hands out no URL, so nothing is fetched.
            if (!LicensingServer.isLicensed(this)) {
                reportState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void reportState(int state) {
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()).putExtra(EXTRA_STATE, state));
    }
}
