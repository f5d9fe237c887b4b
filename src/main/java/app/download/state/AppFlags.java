/*
 * Static switch that gates interstitial loading, banner ads and suggested bookmark sites.
 */
package app.download.state;

public class AppFlags {
	public static boolean debugMode = false;
}
