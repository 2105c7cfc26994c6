package Plugins.jMailAgent.agent;

/**
 * Size of the message history: JAgent sets maxEntries from the manifest property JMA-History.
 */
public class HistoryConfig {
    /**
     * Most messages kept per contact; the oldest go first.
     */
    public static int maxEntries = 20;
}
