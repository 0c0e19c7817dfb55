/*
 * Tests the StringOGL tracker against a Robolectric camera: how it holds and returns preview
 * buffers, its pause count, the orientation it sends, and its projection and viewport. Each test
 * starts with the camera opened by a 1280 by 720 surface and view angles 58 and 45. The shadow
 * camera's callback buffers then show which buffer the tracker handed back last.
 */
package com.string.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cyvetro.alienjailbreak.AlienJailbreak;
import com.cyvetro.alienjailbreak.GameHost;
import com.cyvetro.alienjailbreak.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StringOGLTest {
  private AlienJailbreak game;
  private StringOGL tracker;
  private SurfaceHolder surface;
  private ShadowCamera camera;

  @Before
  public void startCamera() {
    game = GameHost.startCamera("58", "45", 1280, 720);
    tracker = GameHost.tracker();
    surface = GameHost.glView(game).getHolder();
    camera = shadowOf(GameHost.camera(tracker.cameraController));
  }

  private byte[] lastReturnedBuffer() {
    // The last buffer added back to the camera is the one the tracker released most recently.
    List<byte[]> buffers = camera.getAddedCallbackBuffers();
    return buffers.get(buffers.size() - 1);
  }

  private static void runPosted() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newerFrameReplacesThePendingOneAndRenderedFramesGoBack() {
    byte[] older = new byte[460800];
    byte[] newer = new byte[460800];
    camera.invokePreviewCallback(older);
    camera.invokePreviewCallback(newer);
    // Only one frame is kept pending: the second preview frame replaces the first, which goes
    // straight back to the camera.
    assertSame(older, lastReturnedBuffer());

    // render returns true when a frame was pending. The rendered frame is returned through posted
    // work, so it shows up only after the looper runs.
    assertTrue(tracker.render());
    runPosted();
    assertSame(newer, lastReturnedBuffer());
    assertFalse("nothing pending", tracker.render());
  }

  @Test
  public void framesGoStraightBackUntilEveryPauseIsResumed() {
    byte[] pending = new byte[1];
    camera.invokePreviewCallback(pending);
    tracker.pause();
    tracker.pause();
    runPosted();
    // Pauses are counted, so two pauses need two resumes.
    assertEquals(2, tracker.pauseCount);
    assertSame("pause hands the pending frame back", pending, lastReturnedBuffer());

    tracker.resume();
    runPosted();
    byte[] whilePaused = new byte[1];
    camera.invokePreviewCallback(whilePaused);
    // After one resume the tracker is still paused, so a new frame goes back at once and render
    // has nothing to draw.
    assertSame(whilePaused, lastReturnedBuffer());
    assertFalse(tracker.render());

    tracker.resume();
    runPosted();
    assertEquals(0, tracker.pauseCount);
    camera.invokePreviewCallback(new byte[1]);
    assertTrue(tracker.render());
  }

  @Test
  public void orientationStepsBackWhenPortraitMatchesAnEvenRotationAndIsSentOnChange() {
    // Two renders in the same state send one message. Each change of display rotation or surface
    // shape sends a new value.
    tracker.cameraController.surfaceChanged(surface, 0, 720, 1280);
    tracker.render();
    tracker.render();
    shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
    tracker.render();
    tracker.cameraController.surfaceChanged(surface, 0, 1280, 720);
    tracker.render();

    assertEquals(List.of("applyOrientation: 3", "applyOrientation: 1", "applyOrientation: 0"),
        GameHost.messages("String").stream().filter(m -> m.startsWith("applyOrientation")).toList());
  }

  @Test
  public void trackerAnswersMarkersProjectionViewportAndSdk() {
    assertEquals(1, tracker.loadImageMarker(R.drawable.icon));
    assertEquals(2, tracker.loadImageMarker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    assertEquals(3, tracker.loadImageMarker("marker.png"));
    assertEquals(0, tracker.getMarkerInfoQuaternionBased(1).length);
    assertEquals(0, tracker.getMarkerInfoMatrixBased(1).length);

    // 45 degrees vertically on 480 rows, cropped to 308 of them, with AlienJailbreak's planes 0.1 and 100.
    float focal = (float) (480 / (308 * Math.tan(Math.PI / 8)));
    float[] projection = tracker.getProjectionMatrix();
    assertEquals(focal, projection[5], 1e-4);
    assertEquals(focal * 308 / 548, projection[0], 1e-4);
    assertEquals(100.1f / -99.9f, projection[10], 1e-5);
    assertEquals(-1, projection[11], 0);
    assertEquals(20f / -99.9f, projection[14], 1e-5);
    tracker.setClippingPlanes(1, 10);
    assertEquals(20f / -9f, tracker.getProjectionMatrix()[14], 1e-5);

    // The viewport spans the full 1280 by 720 surface.
    assertArrayEquals(new int[] {0, 0, 1280, 720}, tracker.getViewport());
    assertEquals("String stand-in", tracker.getSdkName());
    assertEquals(-1, tracker.getFocusScore(), 0);
  }
}
