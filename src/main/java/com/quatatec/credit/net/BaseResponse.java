/*
 * Holds one decoded backend reply; the constructor sets only code and msg, leaving data null.
 */
package com.quatatec.credit.net;

/**
 * The backend's reply: {code, msg, data}; code ResultCodes.CODE_SUCCESS means success.
 */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;

    public BaseResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
