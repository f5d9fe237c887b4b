/*
 * A single static switch that is read across the app and starts off.
 */
package app;

/**
 * The app's one debug flag: extra logging and FileDownloader's log.
 */
public class DebugConfig {

    public static boolean debugMode = false;

}
