/*
 * A singleton bridge to the native library "alienjailbreak". Loading the class loads the library
 * and calls nativeInit, so the first getInstance call triggers both. It keeps the main activity so
 * that the static androidShutdown can end it.
 */
package com.cyvetro.alienjailbreak;

import android.content.res.AssetManager;

import com.cyvetro.alienjailbreak.helpers.DebugLog;

public class AlienJailbreakJNILib {
  /**
   * Static initializers run in textual order, so this instance exists before the library loads.
   * The implicit constructor calls no native code.
   */
  private static AlienJailbreakJNILib instance = new AlienJailbreakJNILib();
  
  private AlienJailbreak mMainActivity;
  
  static {
    // Load native libs
    System.loadLibrary("alienjailbreak");
    // Runs once per class load, and an error from loadLibrary above makes class initialization
    // fail.
    nativeInit();
  }
  
  public static AlienJailbreakJNILib getInstance() {
    return instance;
  }
  
  public void setMainActivity(AlienJailbreak mainActivity) {
    mMainActivity = mainActivity;
  }
  
  /**
   * Returns false instead of throwing for link or security errors.
   */
  public static boolean loadLibrary(final String nLibName) {
    try {
      System.loadLibrary(nLibName);
      DebugLog.LOGI("Native library lib" + nLibName + ".so loaded");
      return true;
    } catch (UnsatisfiedLinkError ulee) {
      DebugLog.LOGE("The library lib" + nLibName + ".so could not be loaded");
    } catch (SecurityException se) {
      DebugLog.LOGE("The library lib" + nLibName + ".so was not allowed to be loaded");
    }
    return false;
  }
  
  public static void androidShutdown() {
    DebugLog.LOGD("JNI::androidShutdown");
    // Does nothing until setMainActivity has been called.
    if(null != instance && null != instance.mMainActivity) {
      instance.mMainActivity.shutdown();
    }
  }

  public static native void nativeInit();

  public native void onCreate();
  public native void onResume();
  public native void onPause();
  public native void onStop();
  public native void onDestroy();

  public native void initRendering();
  public native void updateRendering(int width, int height);
  public native void renderFrame();

  public native boolean setVersion(String versionString);
  public native void setAssetManager(AssetManager assetManager, String androidDataFilesDirectory);
  public native void setExternalStorageDirectory(String path);

  public native void onTouchEvent(int deviceId, int action, float x, float y);
  public native void onKeyDown(int keyCode);
  public native boolean getEnableTracking();
}
