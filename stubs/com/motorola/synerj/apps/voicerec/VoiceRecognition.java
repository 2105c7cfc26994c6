/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.voicerec;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class VoiceRecognition {
    private static final VoiceRecognition instance = new VoiceRecognition();

    public static VoiceRecognition getVoiceRecognition() {
        return instance;
    }

    public void launch() {
        Phone.log("VoiceRecognition: launch");
    }
}
