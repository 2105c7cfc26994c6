package Plugins.SMSSender;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (RFC 4648, with '=' padding) of a form value's UTF-8 bytes, as the gateway expects every
 * posted value.
 */
public class SMSSender_B64 {
    private static final String sAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(String sValue){
        byte arrBytes[];
        try{
            // CLDC always has UTF-8; the default-encoding fallback is only reached on a platform
            // without it.
            arrBytes = sValue.getBytes("UTF-8");
        }catch(UnsupportedEncodingException ex){
            arrBytes = sValue.getBytes();
        }

        // Four characters per started group of three bytes: 4 bytes give (4 + 2) / 3 * 4 = 8
        // characters. An empty value gives "".
        StringBuffer sbResult = new StringBuffer((arrBytes.length + 2) / 3 * 4);
        int iBits;
        // Three bytes become four characters; a last group of one or two bytes is padded with '='.
        for(int i=0; i<arrBytes.length; i+=3){
            // Missing bytes of the last group count as zero. Example: "Ma" (4D 61) gives "TWE=".
            iBits = (arrBytes[i] & 0xFF) << 16;
            if(i+1 < arrBytes.length) iBits |= (arrBytes[i+1] & 0xFF) << 8;
            if(i+2 < arrBytes.length) iBits |= arrBytes[i+2] & 0xFF;
            sbResult.append(sAlphabet.charAt((iBits >> 18) & 0x3F));
            sbResult.append(sAlphabet.charAt((iBits >> 12) & 0x3F));
            sbResult.append(i+1 < arrBytes.length ? sAlphabet.charAt((iBits >> 6) & 0x3F) : '=');
            sbResult.append(i+2 < arrBytes.length ? sAlphabet.charAt(iBits & 0x3F) : '=');
        }
        return sbResult.toString();
    }
}
