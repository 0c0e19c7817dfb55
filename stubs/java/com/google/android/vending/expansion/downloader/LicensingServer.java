package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Stand-in for Google Play's licensing server, which hands the expansion files' download URLs to
 * licensed copies only. The server can't be had here: this stand-in refuses every copy.
 */
final class LicensingServer {
    static boolean isLicensed(Context context) {
        return false;
    }
}
