/*
 * Models one protocol record in three shapes: a named item with label and payload, a numbered item
 * with text, or an empty item. It converts the record to bytes and back as a 6-byte header
 * followed by type-length-value fields. getKind works out the shape from which fields are set, and
 * serialize and parse both branch on it. Outside code gets instances only through parse or the
 * public empty constructor.
 */
package Plugins.Jimm;

public final class DataItem extends Record {

	private String name = null; 
    String label = null;
    byte[] payload = null;
    private int number = -1;
    private String text = null;

	/**
	 * sequence is ignored, so an empty item carries no id.
	 */
	private DataItem(int sequence) {
        number = -1;
    }
    
    // Item with name, label and payload
	private DataItem(String name, String label, byte[] bytes) {
        this.name = name;
        this.label = label;
        payload = new byte[bytes.length];
        System.arraycopy(bytes, 0, payload, 0, bytes.length);
        number = -1;
    }
    
    // Item with number and text
    private DataItem(int number, String text) {
        this.number = number;
        this.text = new String(text);
    }

	public DataItem() {
        this(-1);
    }

    /**
     * Kind 1 is the named item, 2 the numbered item and 3 the empty item; name is tested first, so
     * it decides the kind even when a number is also set.
     */
    public final int getKind() {
		if (name != null) {
			return 1;
		}
		if (number >= 0) {
			return 2;
		}
		return 3;
    }

    // Returns the item number or -1
    public final int getNumber() {
        if (getKind() == 2) {
			return number;
        } else {
			return -1;
        }
    }

    public final byte[] serialize() {
        // Starts with the 6-byte header and adds 4 bytes of type and length per field; example:
        // name "ab", label "c" and a 3-byte payload give 6 + 6 + 5 + 7 = 24 bytes, while text "hi"
        // with a number gives 6 + 6 + 4 + 2 = 18.
        int l = 6;
        if (getKind() == 1) {
            // <name> | <label> | <payload>
            l += 4 + name.length();
            l += 4 + label.length();
            l += 4 + payload.length;
        } else if (getKind() == 2) {
            // <text> | <number>
            l += 6 + 4 + text.length();
        }

        byte[] data = new byte[l];

        ByteUtil.putByte(data, 0, 0x2A);
        ByteUtil.putByte(data, 1, 4);
        // Each call takes a fresh sequence number, so serializing the same item twice gives
        // different headers.
        ByteUtil.putWord(data, 2, ProtocolInfo.nextSequence());
        ByteUtil.putWord(data, 4, l - 6);       		// Data length

        if (getKind() == 1) {
            int p = 6;
            //-----<name>--------------------
            ByteUtil.putWord(data, p, 0x0001);
            // The p += 2 inside the calls moves p before each write, so after the name field p
            // points at the start of the name bytes, and the step below skips past them.
            ByteUtil.putWord(data, p += 2, name.length()); 
            byte[] nameBytes = ByteUtil.stringToBytes(name);
            System.arraycopy(nameBytes, 0, data, p += 2, nameBytes.length);

            //-----<label>--------------------
            p += nameBytes.length;
            ByteUtil.putWord(data, p, 0x0005);
            ByteUtil.putWord(data, p += 2, label.length()); 
            byte[] labelBytes = ByteUtil.stringToBytes(label);
            System.arraycopy(labelBytes, 0, data, p += 2, labelBytes.length);

            //-----<payload>--------------------
            p += labelBytes.length;
            ByteUtil.putWord(data, p, 0x0006);
            ByteUtil.putWord(data, p += 2, payload.length);
            System.arraycopy(payload, 0, data, p += 2, payload.length); 
        } else if (getKind() == 2) {
            int p = 6;
            //-----<text>--------------------
            ByteUtil.putWord(data, p, 0x0004);
            ByteUtil.putWord(data, p + 2, text.length());
            byte[] textBytes = ByteUtil.stringToBytes(text);
            System.arraycopy(textBytes, 0, data, p + 4, textBytes.length);
            
            //-----<number>--------------------
            p += 4 + textBytes.length;
            ByteUtil.putWord(data, p, 0x0008);
            ByteUtil.putWord(data, p + 2, 0x0002);
            ByteUtil.putWord(data, p + 4, number);
        }

        return data;
    }
    
	public static Record parse(byte[] data, int d0, int fLen) {
        byte[] s;
        String name = null;
        String label = null;
        byte[] payload = null;
        int number = -1;
        String text = null;

        int sequence = ByteUtil.getWord(data, d0 + 2);
 
        // Walks the fields after the 6-byte header up to fLen bytes from d0; each step skips 4
        // bytes of type and length plus the value, unknown types are ignored, and a repeated type
        // overwrites the earlier value.
        for (int i = d0 + 6; i < d0 + fLen;) {
            // Get the stored value
            if ((s = ByteUtil.getTlvValue(data, i)) == null) {
                throw new ProtocolException(135, 0x00);
			}
            int type = ByteUtil.getWord(data, i);
            i += s.length + 4;

            switch (type) {
                case 0x0001: 
                    name = ByteUtil.bytesToString(s);
                    break;

                case 0x0005: 
                    label = ByteUtil.bytesToString(s);
                    break;

                case 0x0006: 
                    payload = s;
                    break;

                case 0x0004: 
                // Types 0x000B and 0x0009 are read as text and number as well, although serialize
                // writes only 0x0004 and 0x0008.
                case 0x000B:
                    text = ByteUtil.bytesToString(s);
                    break;

                case 0x0008: 
                case 0x0009:
                    number = ByteUtil.getWord(s, 0);
                    break;
            }
        }

        // Empty item?
		if (name == null && label == null && payload == null
                && number == -1 && text == null) {
            return new DataItem(sequence);
        } else if (name != null && label != null && payload != null
                && number == -1 && text == null) { // Item with name, label and payload
            return new DataItem(name, label, payload);
        } else if (label == null && payload == null 
                && number != -1 && text != null) { // Item with number and text
            return new DataItem(number, text);
        }  else {
            // Any other mix of fields, such as a name without a payload, is rejected with detail
            // 2.
            throw new ProtocolException(135, 0x02);
		}
    }
}
