/*
 * A marker info that also carries a four-float orientation and a three-float position.
 */
package com.string.core;

public class MarkerInfoQuaternionBased extends MarkerInfoBase {
	public float[] orientation = new float[4];
	public float[] position = new float[3];
}
