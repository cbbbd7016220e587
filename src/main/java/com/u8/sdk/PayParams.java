/*
 * Holds one payment request from the game: the order ID, price and extension text. The adapter's
 * Pay passes them on with the order call.
 */
package com.u8.sdk;

/**
 * The order that the game asks to pay.
 */
public class PayParams {
    private String orderID;
    private int price;
    private String extension;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
