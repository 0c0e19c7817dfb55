package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Part of this project's small replacement of the Play expansion downloader library (no registry
 * serves it): the expansion file names.
 */
public class Helpers {
    /**
     * The name Google Play gives an expansion file: main.&lt;versionCode&gt;.&lt;package&gt;.obb, or
     * patch.&lt;versionCode&gt;.&lt;package&gt;.obb.
     */
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }
}
