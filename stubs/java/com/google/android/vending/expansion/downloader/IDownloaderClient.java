package com.google.android.vending.expansion.downloader;

/**
 * Part of this project's small replacement of the Play expansion downloader library: the screen
 * that shows the download's state.
 */
public interface IDownloaderClient {
    int STATE_FETCHING_URL = 1;
    int STATE_PAUSED_BY_REQUEST = 2;
    int STATE_FAILED_UNLICENSED = 3;

    void onDownloadStateChanged(int newState);
}
