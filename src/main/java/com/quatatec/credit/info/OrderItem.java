/*
 * One order row: id, query name, creation time, payment result and amount.
 */
package com.quatatec.credit.info;

public class OrderItem {
    public String orderId;
    public String queryName;
    public String createTime;
    public int payResult;
    public double money;
}
