/*
 * Callbacks CameraController uses for frames, chosen size, focus score and SDK name.
 */
package unnamed;

public interface CameraHost
{
  public float getFocusScore();

  public String getSdkName();

  public void onPreviewBuffer(byte[] data);

  public void onPreviewSizeChosen(PreviewCandidate candidate);
}
