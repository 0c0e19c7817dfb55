/*
 * Returns one preview buffer to the camera through the renderer's CameraController, which skips it
 * if the camera was released.
 */
package unnamed;

import com.string.core.StringOGL;

public final class BufferPushTask
  implements Runnable
{
  private byte[] buffer;
  private StringOGL renderer;

  public BufferPushTask(StringOGL renderer, byte[] buffer)
  {
    this.renderer = renderer;
    this.buffer = buffer;
  }

  public final void run()
  {
    this.renderer.cameraController.returnBuffer(this.buffer);
  }
}
