/*
 * Describes one camera preview size with its crop, the surface size, a score and the field of view
 * left after cropping; candidates sort best score first.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;

public final class PreviewCandidate
  implements Comparable<PreviewCandidate>
{
  public Camera.Size previewSize;
  public CropLayout layout;
  public Point surfaceSize;
  public float score;
  public float verticalAngle;
  public float horizontalAngle;

  public PreviewCandidate(Camera.Size size, CropLayout layout, Point surfaceSize, float score, float horizontalFov, float verticalFov)
  {
    this.previewSize = size;
    this.layout = layout;
    this.surfaceSize = surfaceSize;
    this.score = score;
    // Half-angle tangents; the one on the side the preview trims is scaled so their ratio matches
    // the preview aspect.
    float verticalTan = (float)Math.tan(Math.PI * verticalFov / 360.0D);
    float horizontalTan = (float)Math.tan(Math.PI * horizontalFov / 360.0D);
    float fovAspect = horizontalTan / verticalTan;
    float sizeAspect = (float)this.previewSize.width / this.previewSize.height;
    if (fovAspect < sizeAspect)
      verticalTan *= fovAspect / sizeAspect;
    else
      horizontalTan *= sizeAspect / fovAspect;
    float croppedVerticalTan = verticalTan * ((float)this.layout.size.y / this.previewSize.height);
    float croppedHorizontalTan = horizontalTan * ((float)this.layout.size.x / this.previewSize.width);
    // 114.59... is 360/pi, turning a cropped half-angle tangent back into a full angle in degrees;
    // 58x45 degrees with 640x480 cropped to 548x308 gives about 50.6 by 29.8.
    this.verticalAngle = (float)(114.59155902616465D * Math.atan(croppedVerticalTan));
    this.horizontalAngle = (float)(114.59155902616465D * Math.atan(croppedHorizontalTan));
  }

  /**
   * Reversed ordering: a higher score sorts earlier.
   */
  public final int compareTo(PreviewCandidate other)
  {
    if (this.score < other.score)
      return 1;
    if (this.score > other.score)
      return -1;
    return 0;
  }
}
