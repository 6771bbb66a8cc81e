/*
 * An order as the order query returns it; price is in cents.
 */
package com.melleria.sdk.bean;

public class OrderInfoBean {
    private String price;
    private String currency;
    private String payChannel;

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPayChannel() {
        return payChannel;
    }
}
