/*
 * Gson model of the order's restaurant object: its name and address, as text.
 */
package com.garlevel.lojista.model;

import com.google.gson.annotations.SerializedName;

public class Restaurant {
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;

    public String getName() { return name; }

    public String getAddress() { return address; }
}
