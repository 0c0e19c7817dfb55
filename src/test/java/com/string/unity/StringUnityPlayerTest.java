/*
 * Checks how the player's draw calls reach Unity as AR goes from off to on, using the game's log
 * as the record of Unity draws. With no camera set up, each draw reaches Unity and the tracker
 * reports a pause. Once the camera has a surface but no preview frame, no draw reaches Unity and
 * the pause count reads 0. After one preview frame, only one of two draws reaches Unity.
 */
package com.string.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvetro.alienjailbreak.AlienJailbreak;
import com.cyvetro.alienjailbreak.GameHost;
import com.string.core.StringOGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Runs before any camera setup (see AllTests): AR is off until the camera first feeds the tracker. */
@RunWith(RobolectricTestRunner.class)
public class StringUnityPlayerTest {
  private StringUnityPlayer player;

  /**
   * Idles the main looper after each draw so that work posted during the draw runs before the next
   * one; the growth in Unity log messages is the number of frames Unity drew.
   */
  private int drawsOfFrames(int frames) {
    int before = GameHost.messages("Unity").size();
    for (int i = 0; i < frames; i++) {
      player.onDrawFrame(null);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return GameHost.messages("Unity").size() - before;
  }

  @Test
  public void unityDrawsEveryFrameWhileArIsOffAndOnlyRenderedFramesOnceItIsOn() {
    AlienJailbreak game = GameHost.startGame().get();
    StringOGL tracker = GameHost.tracker();
    player = new StringUnityPlayer(game);
    player.setStringOGL(tracker);
    player.onSurfaceCreated(null, null);
    assertEquals("Unity created its surface", GameHost.messages("Unity").get(0));
    List<String> tracking = GameHost.messages("String");
    assertEquals("loadGLESAssets", tracking.get(tracking.size() - 1));

    assertEquals(2, drawsOfFrames(2));
    assertEquals("paused while AR is off", 1, tracker.pauseCount);

    GameHost.giveCameraViewAngles("58", "45");
    tracker.cameraController.surfaceChanged(GameHost.glView(game).getHolder(), 0, 1280, 720);
    assertEquals("no frame yet", 0, drawsOfFrames(1));
    assertEquals(0, tracker.pauseCount);

    // 460800 bytes is 640*480*12/8, the size of one preview buffer for the 640x480 preview that
    // CameraControllerTest expects.
    shadowOf(GameHost.camera(tracker.cameraController)).invokePreviewCallback(new byte[460800]);
    assertEquals(1, drawsOfFrames(2));
  }
}
