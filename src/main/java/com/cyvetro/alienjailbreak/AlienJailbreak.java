/*
 * Runs the game as a full-screen Activity. onCreate puts a GLSurfaceView inside a FrameLayout and
 * hands both to a StringOGL instance. It attaches a Renderer and then gives the native singleton
 * AlienJailbreakJNILib the version, this activity and a storage path. Lifecycle, touch and key
 * events are forwarded to that singleton. While expansion files are missing, onResume and onPause
 * return early, and the downloader activity's result decides whether to retry or finish. Native
 * code ends the activity through shutdown, reached via AlienJailbreakJNILib.androidShutdown, which
 * sets the static mQuitting flag.
 */
package com.cyvetro.alienjailbreak;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.string.core.StringOGL;
import com.cyvetro.alienjailbreak.helpers.DataFileHelper;
import com.cyvetro.alienjailbreak.helpers.DebugLog;
import com.cyvetro.alienjailbreak.helpers.SDCardWatcher;
import com.cyvetro.alienjailbreak.helpers.SDCardWatcherCallbackImpl;

import java.io.File;

public class AlienJailbreak extends Activity {
  /**
   * Static and replaced on every onCreate, so shutdown pauses whichever instance was built last.
   */
  private static StringOGL mStringOGL;
  /**
   * Static, set by shutdown so later onResume calls return early, and cleared when a new activity
   * is created.
   */
  private  static  boolean mQuitting = false;
  private GLSurfaceView mView;
  private String mVersion = "1.0";
  private SDCardWatcher mSDCardWatcher = null;

  /**
   * Constant true, so the downloader is started from onCreate and assetsReady always consults
   * AssetDownloaderActivity.
   */
  private final boolean mUseAssetDownloader = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    DebugLog.LOGD("AlienJailbreak.onCreate");
    super.onCreate(savedInstanceState);
    // Without this reset, an activity relaunched in the same process after shutdown would skip all
    // onResume work.
    mQuitting = false;

    // The window feature has to be requested before setContentView, which runs further down.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The watcher is created here but only started and stopped from onResume and onPause once
    // assets are ready.
    mSDCardWatcher = new SDCardWatcher(this, new SDCardWatcherCallbackImpl(this));

    if (mUseAssetDownloader) {
      // The downloader is launched only when files are missing, and view setup continues
      // regardless, so mView exists when onResume later runs.
      startAssetDownloader();
    }

    FrameLayout frameLayout = new FrameLayout(this);
    mView = new GLSurfaceView(this);
    // The GLES 2 context version has to be set before setRenderer.
    mView.setEGLContextClientVersion(2);
    frameLayout.addView(mView);
    // false is forwarded to the native side as trackInstances.
    mStringOGL = new StringOGL(this, frameLayout, mView, false);

    mView.setRenderer(new Renderer(mStringOGL));
    setContentView(frameLayout);
    mStringOGL.setClippingPlanes(0.1f, 100f);

    // Runs before setVersion so native code gets the package versionName, or "1.0" if the lookup
    // fails.
    readPackageInfo();

    AlienJailbreakJNILib.getInstance().onCreate();
    AlienJailbreakJNILib.getInstance().setVersion(mVersion);
    AlienJailbreakJNILib.getInstance().setMainActivity(this);

    // Receives an empty string when the directory cannot be obtained or created.
    String ExternalStorageDirectory = prepareStorageDir();
    AlienJailbreakJNILib.getInstance().setExternalStorageDirectory(ExternalStorageDirectory);
  }

  @Override
  protected void onResume() {
    DebugLog.LOGD("AlienJailbreak.onResume");
    super.onResume();

    if (mQuitting) {
      DebugLog.LOGD("...onResume called after shutdown");
      return;
    }

    if (!assetsReady()) {
      DebugLog.LOGD("...onResume: assets are not ready yet");
      return;
    }

    // The asset manager and the main expansion file path are passed before native onResume, which
    // runs two calls later.
    AlienJailbreakJNILib.getInstance().setAssetManager(getApplicationContext().getAssets(), DataFileHelper.getFullPathToDataFile(this, DataFileHelper.EXPANSION_TYPE_MAIN));
    mView.onResume();
    AlienJailbreakJNILib.getInstance().onResume();
    mSDCardWatcher.startWatchingExternalStorage();
  }

  @Override
  protected void onPause() {
    DebugLog.LOGD("AlienJailbreak.onPause");
    super.onPause();

    // Uses the same gate as onResume, so the view, native side and watcher are paused only when
    // assets are ready.
    if (!assetsReady()) {
      DebugLog.LOGD("...onPause: assets are not ready yet");
      return;
    }

    mView.onPause();
    AlienJailbreakJNILib.getInstance().onPause();
    mSDCardWatcher.stopWatchingExternalStorage();
  }

  @Override
  protected void onStop() {
    DebugLog.LOGD("AlienJailbreak.onStop");
    super.onStop();
    // Unlike onPause, this is forwarded even when assets are not ready yet.
    AlienJailbreakJNILib.getInstance().onStop();
  }

  @Override
  protected void onDestroy() {
    DebugLog.LOGD("AlienJailbreak.onDestroy");
    super.onDestroy();
    AlienJailbreakJNILib.getInstance().onDestroy();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The low byte holds the action and the high bits hold the pointer index. For example, 0x0105
    // gives action 5 (ACTION_POINTER_DOWN) and index 1.
    int action = (event.getAction() & MotionEvent.ACTION_MASK);
    int pointerIndex = (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
    switch(action) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
          // Up, down and cancel report only the pointer named by the index, which is 0 for the
          // non-pointer actions.
          AlienJailbreakJNILib.getInstance().onTouchEvent(event.getPointerId(pointerIndex), action, event.getX(pointerIndex), event.getY(pointerIndex));
        break;
      case MotionEvent.ACTION_MOVE:
        // A move event batches every active pointer, so each one is sent.
        for (int i = 0; i < event.getPointerCount(); i++)
            AlienJailbreakJNILib.getInstance().onTouchEvent(event.getPointerId(i), action, event.getX(i), event.getY(i));
        break;
      default:
        break;
    }
    // Every touch event is consumed, whatever its action.
    return true;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.LOGD("onKeyDown(keyCode = " + keyCode + ")");
    // Back, letters, digits, punctuation, space and plus go to the native side
    if (keyCode == KeyEvent.KEYCODE_BACK
        || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_PERIOD)
        || (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND)
        || (keyCode >= KeyEvent.KEYCODE_DEL && keyCode <= KeyEvent.KEYCODE_AT)
        || keyCode == KeyEvent.KEYCODE_SPACE
        || keyCode == KeyEvent.KEYCODE_PLUS) {
      AlienJailbreakJNILib.getInstance().onKeyDown(keyCode);
      // Matched keys skip super, so the Activity's own key handling does not run for them.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  
  private void readPackageInfo() {
    try {
      // If the package lookup throws, mVersion keeps its default.
      PackageInfo pi = getPackageManager().getPackageInfo("com.cyvetro.alienjailbreak", PackageManager.GET_ACTIVITIES);
      mVersion = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
  }

  protected String prepareStorageDir() {
    File dir = getExternalFilesDir(null);
    // dir is null when external storage is unavailable, and mkdir creates only the last path
    // level.
    if( (null == dir) || ((false == dir.exists()) && (false == dir.mkdir())) ) {
      DebugLog.LOGD("prepareStorageDir: Cannot create directory to store the player profile");
      return "";
    }
    
    // Migrate files from old location if any
    File oldDir = new File(Environment.getExternalStorageDirectory(), "AlienJailbreak");
    if(oldDir.exists()) {
      File[] files = oldDir.listFiles();
      boolean moved = true;
      if( (null != files) && (files.length > 0) ) {
        for(File file : files) {
          // A case-insensitive .obb suffix leaves the file in place and blocks deleting the old
          // directory. A name shorter than four characters gives a negative offset, so
          // regionMatches returns false and that file is moved.
          if(file.getName().regionMatches(true, file.getName().length() - 4, ".obb", 0, 4)) {
            moved = false;
            continue;
          }
          // The rename comes first so every file is tried even after a failure, and one failed
          // rename makes moved false.
          moved = file.renameTo(new File(dir, file.getName())) && moved;
        }
      }
      if(moved) {
        // The old directory is removed only when nothing was left behind.
        oldDir.delete();
      }
    }
    return dir.getAbsolutePath();
  }
  
  public void shutdown() {
    DebugLog.LOGD("AlienJailbreak.shutdown");
    
    // The flag is set before finish, so any later onResume returns immediately.
    mQuitting = true;
    mStringOGL.pause();
    mView.onPause();
    mView.setVisibility(View.INVISIBLE);
    finish();
  }
  
  protected boolean assetsReady() {
    if (mUseAssetDownloader) {
      // Assets count as ready only once the downloader reports the expansion files delivered.
      if (!AssetDownloaderActivity.expansionFilesDelivered(this)) {
        return false;
      }
    }
    return true;
  }
  
  protected void startAssetDownloader() {
    DebugLog.LOGD("AlienJailbreak.startAssetDownloader");
    
    if (!assetsReady()) {
      Intent myIntent = new Intent(this, AssetDownloaderActivity.class);
      DebugLog.LOGD("...startAssetDownloader: startActivityForResult(" + myIntent + ")");
      // Request code 0, and the outcome arrives in onActivityResult.
      startActivityForResult(myIntent, 0);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.LOGD("AlienJailbreak.onActivityResult resultCode = " + resultCode);
    // A result of 200 rechecks the files and relaunches the downloader if they are still missing.
    // A result of 100 keeps the activity, and any other code finishes it.
    if (resultCode == 200) {
      startAssetDownloader();
    } else if (resultCode != 100) {
      finish();
    }
  }
}
