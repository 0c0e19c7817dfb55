/*
 * Callbacks reporting the external storage states: writable, unwritable, unavailable.
 */
package com.cyvetro.alienjailbreak.helpers;

public interface SDCardWatcherCallbackInterface {
	public void externalStorageWritable();
	public void externalStorageUnWritable();
	public void externalStorageUnavailable();
}
