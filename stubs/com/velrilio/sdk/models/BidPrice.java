package com.velrilio.sdk.models;

/** Stand-in for the mediation SDK's bid price that a client-bidding adapter reports. */
public class BidPrice {
    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
