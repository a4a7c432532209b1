/*
 * Integer codes 1, 2 and 3 that name three kinds of bitmap.
 */
package com.renvozo.makeup.tool;

public class BitmapType {
	public static int BITMAP_FUONDATION = 1;
	public static int BITMAP_RESULT = 2;
	public static int BITMAP_MAKEUP = 3;
}
