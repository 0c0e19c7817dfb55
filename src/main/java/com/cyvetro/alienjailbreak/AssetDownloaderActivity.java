/*
 * Shows download progress for the main expansion file and reports the outcome to the activity that
 * started it. onCreate first checks whether the file exists; if it does, the screen returns result
 * 200 at once, without building any UI or touching the download service. Otherwise it wires the
 * pause and cancel buttons, connects a downloader client receiver and asks the service to start if
 * a download is needed. The service then reports states through onDownloadStateChanged, which
 * turns them into status text. onDestroy unregisters the receiver only when onCreate got that far.
 */
package com.cyvetro.alienjailbreak;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.cyvetro.alienjailbreak.helpers.DataFileHelper;
import com.cyvetro.alienjailbreak.helpers.DebugLog;

import java.io.File;

/**
 * Download screen for the expansion files. It returns 200 when the files are in place, and
 * RESULT_CANCELED when the player cancels, which closes the game.
 */
public class AssetDownloaderActivity extends Activity implements IDownloaderClient {
  private TextView mStatusText;
  private Button mPauseButton;
  private boolean mStatePaused = false;
  private BroadcastReceiver mDownloaderClient;

  /**
   * Only existence is checked, so an empty file at the main expansion path counts as delivered,
   * while a null path from DataFileHelper counts as missing.
   */
  public static boolean expansionFilesDelivered(Context context) {
    String path = DataFileHelper.getFullPathToDataFile(context, DataFileHelper.EXPANSION_TYPE_MAIN);
    return (path != null) && new File(path).exists();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    DebugLog.LOGD("AssetDownloaderActivity.onCreate");
    super.onCreate(savedInstanceState);

    // The early return leaves mDownloaderClient null, which is why onDestroy checks it before
    // unregistering.
    if (expansionFilesDelivered(this)) {
      setResult(200);
      finish();
      return;
    }

    setContentView(R.layout.downloader_main);
    mStatusText = findViewById(R.id.statusText);
    mPauseButton = findViewById(R.id.pauseButton);
    mPauseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The flag flips before the request is sent, so the button text follows this screen's own
        // toggle rather than a state the service confirmed.
        mStatePaused = !mStatePaused;
        if (mStatePaused) {
          DownloaderService.requestPause(AssetDownloaderActivity.this, AssetDownloaderService.class);
        } else {
          DownloaderService.requestResume(AssetDownloaderActivity.this, AssetDownloaderService.class);
        }
        mPauseButton.setText(mStatePaused ? R.string.text_button_resume : R.string.text_button_pause);
      }
    });
    findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    mDownloaderClient = DownloaderClientMarshaller.connect(this, this);
    try {
      // A NameNotFoundException is only logged, and the screen stays open with whatever status it
      // shows.
      DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), AssetDownloaderService.class);
    } catch (PackageManager.NameNotFoundException e) {
      DebugLog.LOGE("AssetDownloaderActivity: " + e);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mDownloaderClient != null) {
      unregisterReceiver(mDownloaderClient);
    }
  }

  @Override
  public void onDownloadStateChanged(int newState) {
    int textId;
    switch (newState) {
      case STATE_FETCHING_URL:
        textId = R.string.state_fetching_url;
        break;
      case STATE_PAUSED_BY_REQUEST:
        textId = R.string.state_paused_by_request;
        break;
      case STATE_FAILED_UNLICENSED:
        textId = R.string.state_failed_unlicensed;
        break;
      // Every state other than the three listed shows the unknown-state text.
      default:
        textId = R.string.state_unknown;
        break;
    }
    mStatusText.setText(textId);
    DebugLog.LOGD("AssetDownloaderActivity: " + mStatusText.getText());
  }
}
