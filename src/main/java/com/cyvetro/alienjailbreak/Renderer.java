/*
 * A GLSurfaceView renderer that pauses or resumes StringOGL each frame to follow the native
 * tracking flag. It renders StringOGL only while tracking stays on, then draws the native frame.
 * Surface callbacks set up StringOGL before the native rendering.
 */
package com.cyvetro.alienjailbreak;

import android.opengl.GLSurfaceView;

import com.string.core.StringOGL;
import com.cyvetro.alienjailbreak.helpers.DebugLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer {
  StringOGL mStringOGL;

  /**
   * Starts false, so the first frame with tracking off pauses StringOGL.
   */
  boolean mStringPaused = false;
  
  public Renderer(StringOGL stringOGL) {
    mStringOGL = stringOGL;
  }
    
  @Override
  public void onDrawFrame(GL10 gl) {
    // On a frame where the state flips, StringOGL is not rendered. Rendering happens only when
    // tracking was already on.
    if (mStringPaused) {
        
   	  if (AlienJailbreakJNILib.getInstance().getEnableTracking()) {
        mStringOGL.resume();
        mStringPaused = false;
        DebugLog.LOGI("Renderer: String is resumed"); 
      }	
    } else {
      
      if (!AlienJailbreakJNILib.getInstance().getEnableTracking()) {
        mStringOGL.pause();   
        mStringPaused = true;
  	    DebugLog.LOGI("Renderer: String is paused"); 
  	  } else {
  	    mStringOGL.render();
  	  } 
    }
    
    // The native frame is drawn every frame, whatever the tracking state.
    AlienJailbreakJNILib.getInstance().renderFrame();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    DebugLog.LOGD("Renderer.onSurfaceCreated");
    
    // StringOGL loads its GL assets before the native initRendering call.
    mStringOGL.onSurfaceCreated(config);

    // Init rendering in JNI code
    AlienJailbreakJNILib.getInstance().initRendering();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    DebugLog.LOGD("Renderer.onSurfaceChanged");
    
    // Update rendering in JNI code
    AlienJailbreakJNILib.getInstance().updateRendering(width, height);
  }
}
