/*
 * Reply codes compared against BaseResponse.code; only zero means success.
 */
package com.quatatec.credit.net;

public interface ResultCodes {
    int CODE_SUCCESS = 0;
    /**
     *  无网络连接
     */
    int CODE_NO_NETWORK = 16;

    /**
     * 系统繁忙
     */
    int CODE_BUSY = 32;
}
