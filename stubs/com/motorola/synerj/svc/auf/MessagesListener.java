/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.auf;

public interface MessagesListener {
    void mmsReceived();

    void cbsReceived();

    void emailNumberChanged();

    void memoryStatusChanged(boolean full);

    void smsReceived();

    void messageListChanged(int folder);
}
