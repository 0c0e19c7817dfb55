/*
 * A plain data holder: instance and image ids plus a three-float color.
 */
package com.string.core;

public class MarkerInfoBase {
	public int uniqueInstanceID;
	public int imageID;
	public float[] color = new float[3];
}
