/*
 * Builds the on-device path of an app's main or patch expansion file, and offers a debug routine
 * that logs the asset tree recursively.
 */
package com.cyvetro.alienjailbreak.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class DataFileHelper {
    public static final int EXPANSION_TYPE_MAIN = 1;
    public static final int EXPANSION_TYPE_PATCH = 2;
	/**
	 * Result is <external storage>/Android/obb/<package>/<name>, where the name comes from
	 * Helpers.getExpansionAPKFileName with the installed version code; null is returned when no
	 * name is produced.
	 */
	public static String getFullPathToDataFile(Context context, int expansionType) {
		final File mainStorageDir = Environment.getExternalStorageDirectory();     
		String separator = String.valueOf(File.separatorChar);
		String packageName = context.getPackageName();
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionNumber = getVersionCode(pInfo);
		String obbFilePathStr = "Android" + separator + "obb" + separator + packageName;
		String fileNameStr = null;

		// Only EXPANSION_TYPE_MAIN asks for the main file; every other value, not just
		// EXPANSION_TYPE_PATCH, gives the patch name.
		if (expansionType == EXPANSION_TYPE_MAIN) {
			fileNameStr = Helpers.getExpansionAPKFileName(context, true, versionNumber);
		}
		else {
			fileNameStr = Helpers.getExpansionAPKFileName(context, false, versionNumber);
		}
		
		if(fileNameStr == null) {
			return null;
		}
		
		return mainStorageDir + separator + obbFilePathStr + separator + fileNameStr;
	}
    public static int getVersionCode(PackageInfo pInfo) {
        return pInfo.versionCode;
    }
	
	/**
	 * Logs each asset path depth-first; recursion stops where list returns no entries, and a
	 * listing failure only logs the path.
	 */
	public void displayFilesInAssetManager(AssetManager mgr, String path, int level) {
		DebugLog.LOGD("enter displayFiles("+path+")");
		try {
			String list[] = mgr.list(path);
			DebugLog.LOGD("L"+level+": list:" + Arrays.asList(list));
			if (list != null) {
				for (int i=0; i<list.length; ++i) {
					// Top-level entries are passed on by bare name; below that, the child name is
					// appended to the parent path with a slash.
					if(level >= 1) {
						displayFilesInAssetManager(mgr, path+"/"+list[i], level+1);
					} else {
						displayFilesInAssetManager(mgr, list[i], level+1);
					}
					
				}
			}
		} catch (IOException e) {
			DebugLog.LOGD("List error: can't list" + path);
		}

	}
}
