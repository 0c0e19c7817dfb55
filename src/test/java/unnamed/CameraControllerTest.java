/*
 * Tests CameraController through GameHost and Robolectric's camera and looper shadows. The tests
 * cover choosing and cropping the preview from the surface size and the reported view angles, and
 * falling back to a 1-pixel-wide dummy surface when no frame arrives within one second. They also
 * cover releasing the camera when the surface is destroyed, and limiting autofocus by frame count,
 * score change and elapsed time. FocusHost takes the game's place as CameraHost so that a test
 * sets the focus score directly.
 */
package unnamed;

import static com.cyvetro.alienjailbreak.GameHost.camera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cyvetro.alienjailbreak.AlienJailbreak;
import com.cyvetro.alienjailbreak.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
  /**
   * The crop runs from 46 to 594 across and from 86 to 394 down, giving 548x308, the same cropped
   * size logged for the 640x480 candidate.
   */
  private static final String FRAME_SETUP =
      "applyFrameSetup: frame 640x480, crop 46,86 to 594,394, horizontal 50.6, vertical 29.8, surface 1280x720";

  @Test
  public void mainSurfaceSizeOpensCameraWithTheBestCroppedPreview() {
    GameHost.startCamera("58", "45", 1280, 720);
    CameraController controller = GameHost.tracker().cameraController;

    ShadowCamera camera = shadowOf(camera(controller));
    assertTrue(camera.isPreviewing());
    assertEquals(640, camera(controller).getParameters().getPreviewSize().width);
    List<byte[]> buffers = camera.getAddedCallbackBuffers();
    assertEquals(3, buffers.size());
    for (byte[] buffer : buffers) {
      // At 12 bits per pixel, each buffer holds 640*480*12/8 = 460800 bytes, the size the other
      // tests pass as a frame.
      assertEquals(640 * 480 * 12 / 8, buffer.length);
    }
    List<String> log = GameHost.messages("String");
    assertTrue(log.contains("Selected focus mode \"auto\"."));
    // Candidates are logged in order of score, so 640x480 at -70424.0 comes before 320x240 at
    // -122000.0.
    assertTrue(log.indexOf("  * 640x480, cropped 548x308 (score -70424.0)")
        < log.indexOf("  * 320x240, cropped 320x180 (score -122000.0)"));
    assertEquals(FRAME_SETUP, log.get(log.size() - 1));
  }

  @Test
  public void portraitSurfaceAndUnreportedViewAnglesGiveTheSameSetup() {
    // Zero angles are logged as invalid and replaced with 58 and 45, and a 720x1280 portrait
    // surface still ends in the same frame setup as the landscape one.
    GameHost.startCamera("0", "0", 720, 1280);

    List<String> log = GameHost.messages("String");
    assertTrue(log.contains("Camera reported invalid field of view (0.0, 0.0). Guessing 58.0, 45.0."));
    assertEquals(FRAME_SETUP, log.get(log.size() - 1));
  }

  @Test
  public void noFrameInOneSecondSwitchesToDummySurfaceWhichRestartsPreview() {
    AlienJailbreak game = GameHost.startCamera("58", "45", 1280, 720);
    CameraController controller = GameHost.tracker().cameraController;
    FrameLayout container = (FrameLayout) GameHost.glView(game).getParent();
    Camera first = camera(controller);

    // At 999 ms only the main view is in the container. One more millisecond reaches the
    // one-second limit, which releases the camera and adds the dummy view as the second child.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
    assertEquals(1, container.getChildCount());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(shadowOf(first).isReleased());
    assertNull(camera(controller));
    SurfaceView dummy = (SurfaceView) container.getChildAt(1);
    assertEquals(1, dummy.getLayoutParams().width);

    // Creating the dummy's surface opens a new camera that previews onto the dummy's holder.
    controller.surfaceCreated(dummy.getHolder());
    assertNotSame(first, camera(controller));
    assertSame(dummy.getHolder(), shadowOf(camera(controller)).getPreviewDisplay());
    assertTrue(shadowOf(camera(controller)).isPreviewing());
  }

  @Test
  public void aFrameWithinOneSecondKeepsTheMainSurfaceAndSurfaceLossReleasesTheCamera() {
    AlienJailbreak game = GameHost.startCamera("58", "45", 1280, 720);
    CameraController controller = GameHost.tracker().cameraController;
    Camera camera = camera(controller);

    // One frame before the limit cancels the fallback, so two seconds later the same camera is
    // still in use.
    shadowOf(camera).invokePreviewCallback(new byte[460800]);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertSame(camera, camera(controller));

    controller.surfaceDestroyed(GameHost.glView(game).getHolder());
    assertTrue(shadowOf(camera).isReleased());
    assertNull(camera(controller));
  }

  /** Hands out the focus score a test sets. */
  private static class FocusHost implements CameraHost {
    /**
     * The test sets this directly; -1 stands for no score, which the controller only acts on every
     * 4 s.
     */
    float score;
    public float getFocusScore() { return score; }
    public String getSdkName() { return "test"; }
    public void onPreviewBuffer(byte[] data) {}
    public void onPreviewSizeChosen(PreviewCandidate candidate) {}
  }

  @Test
  public void autoFocusRunsOnEveryEighthFrameWhenTheScoreMovedAndTimePassed() {
    GameHost.giveCameraViewAngles("58", "45");
    AlienJailbreak game = Robolectric.buildActivity(AlienJailbreak.class).create().get();
    SurfaceView surface = new SurfaceView(game);
    FocusHost host = new FocusHost();
    CameraController controller = new CameraController(game, host, new FrameLayout(game), surface);
    controller.surfaceChanged(surface.getHolder(), 0, 1280, 720);
    Camera camera = camera(controller);

    host.score = 5;
    assertTrue("first frame, new score", focusAfterFrames(camera, 1));
    host.score = 6;
    sinceLastFocus(controller, 3000);
    assertFalse("moved less than 1.5", focusAfterFrames(camera, 8));
    host.score = 7;
    assertFalse("not on the eighth frame", focusAfterFrames(camera, 7));
    assertTrue(focusAfterFrames(camera, 1));
    host.score = 20;
    sinceLastFocus(controller, 1000);
    assertFalse("less than 2 s", focusAfterFrames(camera, 8));
    host.score = -1;
    sinceLastFocus(controller, 3000);
    assertFalse("no score: every 4 s", focusAfterFrames(camera, 8));
    sinceLastFocus(controller, 4000);
    assertTrue(focusAfterFrames(camera, 8));
  }

  /** The camera clock is the wall clock, so the time since the last focus is set, not waited. */
  private static void sinceLastFocus(CameraController controller, long millis) {
    // Moves the private lastFocusTime back by millis, so the controller sees that much time since
    // the last focus.
    ReflectionHelpers.setField(controller, "lastFocusTime", System.currentTimeMillis() - millis);
  }

  /** Feeds frames; true when they asked the camera to focus. */
  private static boolean focusAfterFrames(Camera camera, int frames) {
    ShadowCamera shadow = shadowOf(camera);
    for (int i = 0; i < frames; i++) {
      // The frame contents don't matter here because FocusHost ignores onPreviewBuffer.
      shadow.invokePreviewCallback(new byte[1]);
    }
    boolean requested = shadow.hasRequestedAutoFocus();
    if (requested) {
      // Completing the focus clears the shadow's pending request, so the next call only reports a
      // request made during its own frames.
      shadow.invokeAutoFocusCallback(true, camera);
    }
    return requested;
  }
}
