package com.welrirel.zhijianjxc.bean.response;

/**
 * The ECP server's reply: status 200 carries data; any other status says why in msg.
 */
public class BaseResponse<T> {

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
