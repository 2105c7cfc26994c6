package Plugins.SMSSender;

import java.util.Hashtable;

/**
 * Settings of one recipient under their keys; SMSSender_PS reads them back as text (numbers as
 * decimal digits) or as flags.
 */
public class SMSSender_C {
    private Hashtable hashValues = new Hashtable();

    public SMSSender_C(){
    }

    public void set(String sKey, String sValue){
        // A later set under the same key replaces the value, whatever its type.
        hashValues.put(sKey, sValue);
    }

    public void set(String sKey, boolean bValue){
        hashValues.put(sKey, bValue ? Boolean.TRUE : Boolean.FALSE);
    }

    public void set(String sKey, int iValue){
        // Stored as decimal text, so getString gives it back.
        hashValues.put(sKey, String.valueOf(iValue));
    }

    /**
     * Gives null for a key that was never set.
     */
    public String getString(String sKey){
        Object oValue = hashValues.get(sKey);
        // A flag reads back as "true" or "false".
        return oValue == null ? null : oValue.toString();
    }

    /**
     * Gives false for a key that was never set or was not set as a flag.
     */
    public boolean getBoolean(String sKey){
        Object oValue = hashValues.get(sKey);
        // Only a value set as a flag can be true; the text "true" reads as false.
        return oValue instanceof Boolean && ((Boolean)oValue).booleanValue();
    }
}
