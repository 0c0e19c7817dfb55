/*
 * Checks that the game's Renderer loads AR assets before initialising the engine when the surface
 * is created. It also checks that on each frame the Renderer pauses or resumes the tracker only
 * when the engine's tracking flag changes. drawFrameWithTracking sets the flag through a tap,
 * draws one frame and idles the main looper. Idling lets the pause or resume the frame posted take
 * effect before the counts are read.
 */
package com.cyvetro.alienjailbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** No GL thread runs here: the test calls the Renderer as that thread would. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
  private AlienJailbreak game;
  private Renderer renderer;

  private void drawFrameWithTracking(boolean enabled) {
    if (AlienJailbreakJNILib.getInstance().getEnableTracking() != enabled) {
      // In the engine stand-in, a tap toggles tracking.
      game.onTouchEvent(AlienJailbreakTest.touch(MotionEvent.ACTION_UP, 1, 1));
    }
    renderer.onDrawFrame(null);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void surfaceLoadsArAssetsThenEngineAndFramesPauseOrResumeOnlyOnChanges() throws Exception {
    GameHost.placeMainExpansionFile();
    game = GameHost.startGame().get();
    renderer = ReflectionHelpers.getField(GameHost.glView(game), "mRenderer");

    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1280, 720);
    List<String> setup = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.msg.equals("loadGLESAssets") || item.msg.startsWith("engine: initRendering")
          || item.msg.startsWith("engine: updateRendering")) {
        setup.add(item.msg);
      }
    }
    assertEquals(List.of("loadGLESAssets", "engine: initRendering()", "engine: updateRendering(1280, 720)"), setup);

    drawFrameWithTracking(false);
    // Frames run off, off, on, on. The tracker is paused once on the first off frame. The first on
    // frame resumes it but renders no AR, so only the last frame applies orientation.
    assertEquals(1, renderer.mStringOGL.pauseCount);
    drawFrameWithTracking(false);
    assertEquals("paused once", 1, renderer.mStringOGL.pauseCount);
    drawFrameWithTracking(true);
    assertEquals(0, renderer.mStringOGL.pauseCount);
    assertTrue("the transition frame renders no AR", GameHost.messages("String").stream().noneMatch(m -> m.startsWith("applyOrientation")));
    drawFrameWithTracking(true);
    assertEquals(0, renderer.mStringOGL.pauseCount);
    assertEquals(1, GameHost.messages("String").stream().filter(m -> m.startsWith("applyOrientation")).count());

    // The engine renders on all four frames whatever the tracking state, and exactly one pause
    // message and one resume message are logged.
    assertEquals(4, Collections.frequency(GameHost.engineCalls(), "renderFrame()"));
    assertEquals(List.of("Renderer: String is paused", "Renderer: String is resumed"),
        GameHost.messages("AlienJailbreak").stream().filter(m -> m.startsWith("Renderer: ")).toList());
  }
}
