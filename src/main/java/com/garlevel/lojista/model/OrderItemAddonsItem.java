/*
 * Gson model of one add-on on an order item: its name and its price, kept as text.
 */
package com.garlevel.lojista.model;

import com.google.gson.annotations.SerializedName;

public class OrderItemAddonsItem {
    @SerializedName("addon_name")
    private String addonName;
    @SerializedName("addon_price")
    private String addonPrice;

    public String getAddonName() { return addonName; }

    public String getAddonPrice() { return addonPrice; }
}
