/*
 * A broadcast receiver that, on every broadcast, asks DownloaderClientMarshaller to start
 * AssetDownloaderService with the received intent if downloading is still required.
 */
package com.cyvetro.alienjailbreak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.cyvetro.alienjailbreak.helpers.DebugLog;

/**
 * <p>See also:</p>
 * <ul>
 *      <li>{@link com.google.android.vending.expansion.downloader.Policy Policy}</li>
 *      <li>{@link android.content.BroadcastReceiver BroadcastReceiver}</li>
 *      <li>{@link android.content.BroadcastReceiver#onReceive onReceive()}</li>
 *      <li>{@link android.content.Intent Intent}</li>
 *      <li>{@link com.google.android.vending.expansion.downloader.DownloaderClientMarshaller DownloaderClientMarshaller}</li>
 *      <li>{@link com.google.android.vending.expansion.downloader.DownloaderClientMarshaller#startDownloadServiceIfRequired startDownloadServiceIfRequired()}</li>
 * </ul>
 */
public class AssetDownloaderAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Logs at error level for every broadcast, not only on failure.
      DebugLog.LOGE("SampleAlarmReceiver: received a message");
      // A NameNotFoundException is printed and swallowed, so onReceive always returns normally.
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AssetDownloaderService.class);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }
}
