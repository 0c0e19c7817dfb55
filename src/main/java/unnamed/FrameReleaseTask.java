/*
 * Undoes one FrameCaptureTask: decrements the renderer's pauseCount and resumes camera frame
 * callbacks at zero.
 */
package unnamed;

import com.string.core.StringOGL;

public final class FrameReleaseTask
  implements Runnable
{
  private StringOGL renderer;

  public FrameReleaseTask(StringOGL renderer)
  {
    this.renderer = renderer;
  }

  public final void run()
  {
    if (--this.renderer.pauseCount == 0)
    {
      this.renderer.cameraController.resumeFrameCallbacks();
    }
  }
}
