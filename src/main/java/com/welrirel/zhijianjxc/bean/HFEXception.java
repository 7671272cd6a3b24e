package com.welrirel.zhijianjxc.bean;

/**
 * A refusal from the server: its status code and message.
 */
public class HFEXception extends Exception {

    private int code;

    public HFEXception(int code, String message) {
        super(message);
        this.code = code;
    }
}
