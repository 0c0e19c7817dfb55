/*
 * Three device speed classes chosen by CropLayout.getPerformanceTier from a CPU score.
 */
package unnamed;

public enum PerformanceTier
{
  Low, Medium, High;
}
