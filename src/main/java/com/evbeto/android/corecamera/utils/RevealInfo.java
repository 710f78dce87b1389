/*
 * Plain mutable holder: ints cx and cy plus float start and end radii.
 */
package com.evbeto.android.corecamera.utils;

public class RevealInfo {
	public int cx, cy; 
	public float startRadius, endRadius;
}
