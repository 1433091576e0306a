/*
 * Gson model of one order: Gson fills the private fields by their SerializedName keys, and the
 * getters only read them. Money amounts and dates stay as the JSON text, while the restaurant,
 * user and item list are nested models.
 */
package com.garlevel.lojista.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order as the web page passes it to printFromAndroid (Gson model).
 */
public class OrderData {
    @SerializedName("unique_order_id")
    private String uniqueOrderId;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * An int, so a missing delivery_type reads as 0.
     */
    @SerializedName("delivery_type")
    private int deliveryType;
    @SerializedName("address")
    private String address;
    /**
     * Kept as strings: no arithmetic or formatting happens in this model.
     */
    @SerializedName("restaurant_charge")
    private String restaurantCharge;
    @SerializedName("delivery_charge")
    private String deliveryCharge;
    @SerializedName("tax_amount")
    private String taxAmount;
    @SerializedName("coupon_amount")
    private String couponAmount;
    @SerializedName("total")
    private String total;
    @SerializedName("restaurant")
    private Restaurant restaurant;
    @SerializedName("user")
    private User user;
    /**
     * Null rather than empty when the JSON has no orderitems key.
     */
    @SerializedName("orderitems")
    private List<OrderitemsItem> orderitems;

    public String getUniqueOrderId() { return uniqueOrderId; }

    public String getCreatedAt() { return createdAt; }

    public int getDeliveryType() { return deliveryType; }

    public String getAddress() { return address; }

    public String getRestaurantCharge() { return restaurantCharge; }

    public String getDeliveryCharge() { return deliveryCharge; }

    public String getTaxAmount() { return taxAmount; }

    public String getCouponAmount() { return couponAmount; }

    public String getTotal() { return total; }

    public Restaurant getRestaurant() { return restaurant; }

    public User getUser() { return user; }

    public List<OrderitemsItem> getOrderitems() { return orderitems; }
}
