package Plugins.jMailAgent.agent;

/**
 * Short texts for the debug line of the splash and lock screen.
 */
public class Diagnostics {
    /**
     * Free and total heap in kilobytes, e.g. "1200/4096K".
     */
    public static String primaryInfo() {
        Runtime rt = Runtime.getRuntime();
        // Both divisions round down.
        return rt.freeMemory() / 1024 + "/" + rt.totalMemory() / 1024 + "K";
    }

    /**
     * Bytes received and sent, e.g. "<1024 >512".
     */
    public static String secondaryInfo() {
        // The counters kept by TrafficScreen.
        return "<" + TrafficScreen.bytesIn + " >" + TrafficScreen.bytesOut;
    }
}
