/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.voicenote;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class VoiceNote {
    private static final VoiceNote instance = new VoiceNote();

    public static VoiceNote getVoiceNote() {
        return instance;
    }

    public void launch() {
        Phone.log("VoiceNote: launch");
    }
}
