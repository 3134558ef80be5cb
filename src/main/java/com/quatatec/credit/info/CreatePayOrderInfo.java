/*
 * Serializable payment order result. It holds a nested object with the fields of a signed app
 * payment request, plus one order string.
 */
package com.quatatec.credit.info;

import java.io.Serializable;

public class CreatePayOrderInfo implements Serializable {
    public WxOrderInfo wxOrderInfo;
    public String zfbOrderInfo;

    public class WxOrderInfo implements Serializable {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
