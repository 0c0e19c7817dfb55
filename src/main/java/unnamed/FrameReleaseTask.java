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
    // Undoes one FrameCaptureTask count. Callbacks resume only when the count reaches zero.
    int i = -1 + this.renderer.renderState;
    this.renderer.renderState = i;
    if (i == 0)
    {
      this.renderer.frameProcessor.resumeFrameCallbacks();
    }
  }
}
