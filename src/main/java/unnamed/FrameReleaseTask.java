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
    int i = -1 + this.renderer.b;
    this.renderer.b = i;
    if (i == 0)
    {
      this.renderer.a.resumeFrameCallbacks();
    }
  }
}
