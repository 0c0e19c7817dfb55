/*
 * A marker info that also carries a sixteen-float transform.
 */
package com.string.core;

public class MarkerInfoMatrixBased extends MarkerInfoBase {
	public float[] transform = new float[16];
}
