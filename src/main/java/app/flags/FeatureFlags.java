/*
 * Three static boolean switches shared process-wide; each starts false until assigned.
 */
package app.flags;

public class FeatureFlags {

	public static boolean flagOne;
	
	public static boolean flagTwo;
	
	public static boolean flagThree;
		
}
