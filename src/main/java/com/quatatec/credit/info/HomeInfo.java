/*
 * Four URLs for the home screen: banner, card, loan and more.
 */
package com.quatatec.credit.info;

public class HomeInfo {
    public String bannerUrl;
    public String cardUrl;
    public String loanUrl;
    public String moreUrl;
}
