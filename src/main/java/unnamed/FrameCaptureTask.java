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
      this.renderer.frameProcessor.returnBuffer(frameData);
    int i = this.renderer.renderState;
    this.renderer.renderState = (i + 1);
    // Only the step from 0 to 1 pauses callbacks. FrameReleaseTask resumes them when the count
    // returns to 0.
    if (i == 0)
    {
      this.renderer.frameProcessor.pauseFrameCallbacks();
    }
  }
}
