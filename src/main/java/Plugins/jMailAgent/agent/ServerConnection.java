package Plugins.jMailAgent.agent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket connection to the server. connection holds the live one, or null. Every packet
 * sent and received is counted in TrafficScreen.
 */
public class ServerConnection {
    public static ServerConnection connection = null;

    private StreamConnection socket;
    private DataInputStream in;
    private OutputStream out;
    private int seq = 0;

    /**
     * address is "host:port".
     */
    static ServerConnection open(String address) throws IOException {
        ServerConnection c = new ServerConnection();
        c.socket = (StreamConnection) Connector.open("socket://" + address);
        c.in = c.socket.openDataInputStream();
        c.out = c.socket.openOutputStream();
        return c;
    }

    /**
     * Numbers the packet and writes it. A failed write closes the connection, which ends the
     * reader in Network.
     */
    public synchronized void send(Packet p) {
        // The first packet is numbered 1. Being synchronized keeps numbers unique and whole
        // packets from interleaving.
        p.seq = ++this.seq;
        byte[] b = p.encode();
        try {
            this.out.write(b);
            this.out.flush();
            // Counted only after a successful flush.
            TrafficScreen.bytesOut += b.length;
        } catch (IOException e) {
            close();
        }
    }

    /**
     * Waits for the next packet.
     */
    Packet receive() throws IOException {
        Packet p = Packet.decode(this.in);
        // Counts header and payload, the same size encode produces for a sent packet.
        TrafficScreen.bytesIn += Packet.HEADER_SIZE + p.payload.length;
        return p;
    }

    void close() {
        try {
            this.in.close();
            this.out.close();
            this.socket.close();
        } catch (IOException e) {
        }
    }
}
