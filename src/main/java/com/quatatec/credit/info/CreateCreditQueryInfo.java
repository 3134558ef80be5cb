/*
 * Serializable holder for a created credit query's order id and amount.
 */
package com.quatatec.credit.info;

import java.io.Serializable;

public class CreateCreditQueryInfo implements Serializable {
    public String orderId;
    public double money;
}
