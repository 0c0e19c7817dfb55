package com.cyvetro.alienjailbreak;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service.
 */
public class AssetDownloaderService extends DownloaderService {
}
