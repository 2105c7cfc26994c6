/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.device;

import firmware.Phone;

public class Network {
    private static final Network instance = new Network();

    public static Network getInstance() {
        return instance;
    }

    public int getServiceStatus() {
        return Phone.getInt("network.status", 1);
    }

    public String getNetworkName() {
        return Phone.get("network.name", "");
    }
}
