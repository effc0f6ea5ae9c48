/*
 * Holds the two frame drawable ids, in playback order, as one shared static array.
 */
package us.calneto.free.alcohol.drinkfun;

/**
 * The glass frames in playback order. SurfaceOfBeer measures the last one, am_0015.
 */
public class DrawableIds {
	public static int[] drawableIds = { R.drawable.am_0001, R.drawable.am_0015 };
}
