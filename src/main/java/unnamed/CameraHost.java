package unnamed;

/**
 * Receives preview sizes and frames. Each onPreviewBuffer buffer is reused only after it comes
 * back through returnBuffer.
 */
public abstract interface CameraHost
{
  public abstract float getFocusScore();

  public abstract String getSdkName();

  public abstract void onPreviewBuffer(byte[] data);

  public abstract void onPreviewSizeChosen(PreviewCandidate candidate);
}
