package com.google.android.vending.expansion.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Part of this project's small replacement of the Play expansion downloader library: starts the
 * download service when the main expansion file is missing, and connects a screen to the states
 * the service reports.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * Starts serviceClass unless the installed version's main expansion file is in place under
     * &lt;external storage&gt;/Android/obb/&lt;package&gt;.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        if (new File(obbDir, Helpers.getExpansionAPKFileName(context, true, versionCode)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * Hands each state the service reports to client until the returned receiver is unregistered.
     */
    public static BroadcastReceiver connect(Context context, final IDownloaderClient client) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                client.onDownloadStateChanged(intent.getIntExtra(DownloaderService.EXTRA_STATE, -1));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(DownloaderService.ACTION_STATE), Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }
}
