/*
 * Takes the StringOGL renderer's pending frame buffer and returns it to the camera, then pauses
 * frame callbacks when the renderer's pause counter goes from zero to one.
 */
package unnamed;

import com.string.core.StringOGL;

public final class FrameCaptureTask
  implements Runnable
{
  private StringOGL renderer;

  public FrameCaptureTask(StringOGL renderer)
  {
    this.renderer = renderer;
  }

  public final void run()
  {
    byte[] frameData = StringOGL.takeFrameData(this.renderer);
    if (frameData != null)
      this.renderer.cameraController.returnBuffer(frameData);
    if (this.renderer.pauseCount++ == 0)
    {
      this.renderer.cameraController.pauseFrameCallbacks();
    }
  }
}
