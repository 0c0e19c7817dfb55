/*
 * Maps the external storage state to one of three callback calls. This happens once when watching
 * starts and again on each listed media broadcast while the receiver is registered. The _watching
 * flag pairs each unregister with an earlier register.
 */
package com.cyvetro.alienjailbreak.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

/**
 * Reports the external storage state to its callback when watching starts and again on each
 * media broadcast, until watching stops.
 */
public class SDCardWatcher {
	private Activity _activity;
	private SDCardWatcherCallbackInterface _callback;
	private boolean _watching = false;
	/**
	 * The receiver ignores the intent's action and rereads the current state, so every matching
	 * broadcast yields exactly one callback.
	 */
	private BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reportState();
		}
	};

	public SDCardWatcher(Activity activity, SDCardWatcherCallbackInterface callback) {
		_activity = activity;
		_callback = callback;
	}

	public void startWatchingExternalStorage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry file URIs, so without this scheme the filter would match none of
		// them.
		filter.addDataScheme("file");
		_activity.registerReceiver(_receiver, filter);
		_watching = true;
		reportState();
	}

	/**
	 * AlienJailbreak stops watching on every pause, also after a resume that returned early.
	 */
	public void stopWatchingExternalStorage() {
		// Android throws when a receiver that is not registered is unregistered, so the flag lets
		// stop run any number of times.
		if (_watching) {
			_activity.unregisterReceiver(_receiver);
			_watching = false;
		}
	}

	private void reportState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			_callback.externalStorageWritable();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			_callback.externalStorageUnWritable();
		} else {
			_callback.externalStorageUnavailable();
		}
	}
}
