/*
 * Reacts to external storage state reports. A writable state is only logged, while an unwritable
 * or unavailable state is logged and also shown to the user in a dialog that ends the activity.
 */
package com.cyvetro.alienjailbreak.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.cyvetro.alienjailbreak.R;

public class SDCardWatcherCallbackImpl implements SDCardWatcherCallbackInterface {
	private static final String TAG = "SDCardWatcher";
	
	private Activity _mainActivity;
	
	public SDCardWatcherCallbackImpl(Activity mainActivity) {
		_mainActivity = mainActivity;
	}

	@Override
	public void externalStorageWritable() {
		Log.i(TAG, "External Storage is writable!");
	}

	@Override
	public void externalStorageUnWritable() {
		Log.e(TAG, "External Storage is not writable!");
		showErrorMessage(R.string.sd_not_writable_error);
	}

	@Override
	public void externalStorageUnavailable() {
		Log.e(TAG, "External Storage is unavailable!");
		showErrorMessage(R.string.sd_not_available_error);
	}
	
	/**
	 * The dialog cannot be cancelled by back or outside taps, so its single close button, which
	 * finishes the activity given to the constructor, is the only way out.
	 */
	private void showErrorMessage(int msgResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_mainActivity);
		builder.setMessage(msgResId)
		       .setCancelable(false)
		       .setPositiveButton(_mainActivity.getString(R.string.text_button_close_ajb), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   _mainActivity.finish();
		           }
		       });
		AlertDialog alert = builder.create();
		
		alert.show();
	}

}
