package Plugins.Jimm;

/**
 * One record of one of three kinds: named (name, label, payload), numbered (number, text) or
 * empty. getKind is decided by which fields are set.
 */
public final class DataItem extends Record {

	private String name = null; 
    String label = null;
    byte[] payload = null;
    private int number = -1;
    private String text = null;

	/**
	 * nameId is ignored, so an empty item carries no id.
	 */
	private DataItem(int nameId) {
        number = -1;
    }
    
    // Item with name, label and payload
	private DataItem(String uid, String label, byte[] image) {
        this.name = uid;
        this.label = label;
        payload = new byte[image.length];
        System.arraycopy(image, 0, payload, 0, image.length);
        number = -1;
    }
    
    // Item with number and text
    private DataItem(int nameId, String binUid) {
        this.number = nameId;
        text = new String(binUid);
    }

	public DataItem() {
        this(-1);
    }

    /**
     * A name wins over a number. A number of 0 or more without a name gives kind 2, and anything
     * else gives kind 3.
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

    /**
     * The frame is a 6-byte header (0x2A, 4, sequence, data length) followed by TLVs with a 2-byte
     * type and a 2-byte length. The length is counted in chars, so it matches the bytes only when
     * stringToBytes gives one byte per char. A named item with name "ab", label "c" and 3 bytes of
     * payload makes l = 6+6+5+7 = 24.
     */
    public final byte[] serialize() {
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

        // An empty item serializes to the 6-byte header alone.
        byte[] data = new byte[l];

        ByteUtil.putByte(data, 0, 0x2A);
        ByteUtil.putByte(data, 1, 4);
        ByteUtil.putWord(data, 2, ProtocolInfo.nextSequence());
        ByteUtil.putWord(data, 4, l - 6);       		// Data length

        if (getKind() == 1) {
            int p = 6;
            //-----<name>--------------------
            ByteUtil.putWord(data, p, 0x0001);
            ByteUtil.putWord(data, p += 2, name.length()); 
            byte[] itemBinName = ByteUtil.stringToBytes(name);
            System.arraycopy(itemBinName, 0, data, p += 2, itemBinName.length);

            //-----<label>--------------------
            p += itemBinName.length;
            ByteUtil.putWord(data, p, 0x0005);
            ByteUtil.putWord(data, p += 2, label.length()); 
            byte[] stringeBinName = ByteUtil.stringToBytes(label);
            System.arraycopy(stringeBinName, 0, data, p += 2, stringeBinName.length);

            //-----<payload>--------------------
            p += stringeBinName.length;
            ByteUtil.putWord(data, p, 0x0006);
            ByteUtil.putWord(data, p += 2, payload.length);
            System.arraycopy(payload, 0, data, p += 2, payload.length); 
        } else if (getKind() == 2) {
            int p = 6;
            //-----<text>--------------------
            ByteUtil.putWord(data, p, 0x0004);
            ByteUtil.putWord(data, p + 2, text.length());
            byte[] uidBin = ByteUtil.stringToBytes(text);
            System.arraycopy(uidBin, 0, data, p + 4, uidBin.length);
            
            //-----<number>--------------------
            p += 4 + uidBin.length;
            ByteUtil.putWord(data, p, 0x0008);
            ByteUtil.putWord(data, p + 2, 0x0002);
            ByteUtil.putWord(data, p + 4, number);
        }

        return data;
    }
    
	/**
	 * d0 points at the record header and fLen bounds it, with TLVs starting at d0+6. A TLV that
	 * cannot be read throws ProtocolException(135, 0). Unknown types are skipped, and a repeated
	 * type keeps its last value.
	 */
	public static Record parse(byte[] data, int d0, int fLen) {
        byte[] s;
        String itemUin = null;
        String nameOfItem = null;
        byte[] imageItem = null;
        int number = -1;
        String binUin = null;

        int uid = ByteUtil.getWord(data, d0 + 2);
 
        for (int i = d0 + 6; i < d0 + fLen;) {
            // Get the stored value
            if ((s = ByteUtil.getTlvValue(data, i)) == null) {
                throw new ProtocolException(135, 0x00);
			}
            int type = ByteUtil.getWord(data, i);
            // Moves past the 4-byte TLV header and the value.
            i += s.length + 4;

            switch (type) {
                case 0x0001: 
                    itemUin = ByteUtil.bytesToString(s);
                    break;

                case 0x0005: 
                    nameOfItem = ByteUtil.bytesToString(s);
                    break;

                case 0x0006: 
                    imageItem = s;
                    break;

                case 0x0004: 
                case 0x000B:
                    binUin = ByteUtil.bytesToString(s);
                    break;

                case 0x0008: 
                case 0x0009:
                    number = ByteUtil.getWord(s, 0);
                    break;
            }
        }

        // Empty item?
		if (itemUin == null && nameOfItem == null && imageItem == null
                && number == -1 && binUin == null) {
            return new DataItem(uid);
        } else if (itemUin != null && nameOfItem != null && imageItem != null
                && number == -1 && binUin == null) { // Item with name, label and payload
            return new DataItem(itemUin, nameOfItem, imageItem);
        } else if (nameOfItem == null && imageItem == null 
                && number != -1 && binUin != null) { // Item with number and text
            return new DataItem(number, binUin);
        }  else {
            throw new ProtocolException(135, 0x02);
		}
    }
}
