package com.unity3d.player;

import android.content.ContextWrapper;
import android.util.Log;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Unity engine's player view (Unity itself is not rebuilt here). It only logs
 * that Unity drew a frame or created its surface.
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(ContextWrapper wrapper) {
        super(wrapper);
    }

    public void onDrawFrame(GL10 gl) {
        Log.i("Unity", "Unity drew a frame");
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i("Unity", "Unity created its surface");
    }
}
