/*
 * Gson model of one ordered item: its name, its price as text, an integer quantity and its
 * add-ons.
 */
package com.garlevel.lojista.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderitemsItem {
    @SerializedName("name")
    private String name;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("price")
    private String price;
    /**
     * Null, not empty, when the JSON has no order_item_addons key.
     */
    @SerializedName("order_item_addons")
    private List<OrderItemAddonsItem> orderItemAddons;

    public String getName() { return name; }

    public int getQuantity() { return quantity; }

    public String getPrice() { return price; }

    public List<OrderItemAddonsItem> getOrderItemAddons() { return orderItemAddons; }
}
