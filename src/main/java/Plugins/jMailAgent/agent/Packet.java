package Plugins.jMailAgent.agent;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One protocol packet: a 12-byte header (int type, int sequence number, int payload length, in
 * ByteCodec's byte order) and the payload. A reply carries the type and number of its request.
 */
public class Packet {
    public static final int HEADER_SIZE = 12;

    public int msg;
    public int seq;
    public byte[] payload = new byte[0];

    public Packet(int msg) {
        this.msg = msg;
    }

    byte[] encode() {
        // 12 header bytes plus the payload: a 12-byte payload gives 24 bytes.
        byte[] b = new byte[HEADER_SIZE + this.payload.length];
        ByteCodec.writeInt(b, 0, this.msg);
        ByteCodec.writeInt(b, 4, this.seq);
        ByteCodec.writeInt(b, 8, this.payload.length);
        System.arraycopy(this.payload, 0, b, HEADER_SIZE, this.payload.length);
        return b;
    }

    /**
     * Reads the next packet; throws at the end of the stream.
     */
    static Packet decode(DataInputStream in) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        // readFully throws an EOFException, an IOException, when the stream ends mid-packet.
        in.readFully(header);
        Packet p = new Packet(ByteCodec.readInt(header, 0));
        p.seq = ByteCodec.readInt(header, 4);
        int length = ByteCodec.readInt(header, 8);
        // A negative length becomes an IOException, so the reader's catch in Network handles it
        // like a broken connection.
        if (length < 0) {
            throw new IOException("bad packet length " + length);
        }
        p.payload = new byte[length];
        in.readFully(p.payload);
        return p;
    }
}
