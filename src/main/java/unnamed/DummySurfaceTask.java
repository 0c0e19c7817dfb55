/*
 * Posted one second after a preview start to trigger the dummy-surface fallback.
 */
package unnamed;

final class DummySurfaceTask
  implements Runnable
{
  private CameraController controller;

  DummySurfaceTask(CameraController controller)
  {
    this.controller = controller;
  }

  public final void run()
  {
    this.controller.switchToDummySurface();
  }
}
