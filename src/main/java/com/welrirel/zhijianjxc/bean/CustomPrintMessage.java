package com.welrirel.zhijianjxc.bean;

/**
 * A print job the page has already encoded: {"type":"hex","hex":"1B40..."} is sent to the printer
 * as it is.
 */
public class CustomPrintMessage {

    private String type;
    private String hex;

    public String getType() {
        return type;
    }

    public String getHex() {
        return hex;
    }
}
