package com.welrirel.zhijianjxc.bean;

/**
 * A device found by the Bluetooth scan: its name and MAC address.
 */
public class Bluetooth {

    private String name;
    private String macAddress;

    public Bluetooth(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
