package Plugins.Jimm;

/**
 * Sequence numbers of the record headers.
 */
final class ProtocolInfo {

    private static int sequence = 0;

    // Counts up by one per record and wraps within the 16-bit header word
    static synchronized int nextSequence() {
        // The first call returns 1; after 65535 the next value is 0.
        sequence = (sequence + 1) & 0xFFFF;
        return sequence;
    }
}
