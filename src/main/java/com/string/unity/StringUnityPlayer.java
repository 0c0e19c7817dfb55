/*
 * A UnityPlayer subclass that drives StringOGL from Unity's GL callbacks. StringOGL starts paused,
 * and its pause or resume follows the native AR-enabled flag. The Unity frame is drawn when AR is
 * off or StringOGL render returns true.
 */
package com.string.unity;

import android.content.ContextWrapper;

import com.string.core.StringOGL;
import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StringUnityPlayer extends UnityPlayer {
    private native static boolean getIsAREnabled();
    private native static void initNative();
    private StringOGL stringOGL;

    /**
     * Has to be called before the first frame or surface callback, since both dereference
     * stringOGL. The pause here matches arActive starting false.
     */
    public final void setStringOGL(StringOGL value) {
        stringOGL = value;
        stringOGL.pause();
        initNative();
    }

    private boolean arActive = false;

    @Override
    public void onDrawFrame(GL10 gl) {
        // Flips arActive only on a change, so pause or resume is posted once per transition.
        if (getIsAREnabled() != arActive) {
          arActive = !arActive;
          if (arActive) stringOGL.resume();
          else stringOGL.pause();
        }

        // Short-circuit: while AR is inactive, StringOGL is not rendered and the Unity frame is
        // always drawn.
        if ((!arActive) || stringOGL.render()) {
            super.onDrawFrame(gl);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Unity's surface setup runs before StringOGL loads its GL assets.
        super.onSurfaceCreated(gl, config);
        stringOGL.onSurfaceCreated(config);
    }

    public StringUnityPlayer(ContextWrapper wrapper) {
        super(wrapper);
    }
}
