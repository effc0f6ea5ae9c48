/*
 * Key names under which the activities and the drawing view store settings in one shared
 * preferences file.
 */
package us.calneto.free.alcohol.drinkfun;

public class PrefKeys {
	public static String firstLaunch = "first";	
	public static String background = "background";
	public static String bubbles = "bubbles";
	public static String fast = "fast";
	public static String rated = "rated";
}
