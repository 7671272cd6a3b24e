/*
 * Holds a typed payload with a numeric return code and message, exposed only through getters.
 */
package com.welrirel.zhijianjxc.bean.response;

public class ErpBaseResponse<T> {

	private T data;
	private int return_code;
	private String return_msg;

	public int getCode() {
		return return_code;
	}

	public String getMsg() {
		return return_msg;
	}

	public T getData() {
		return data;
	}

}
