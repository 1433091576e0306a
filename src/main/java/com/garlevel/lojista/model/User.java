/*
 * Holds a name and phone that Gson fills from the JSON keys of the same names; only getters expose
 * them.
 */
package com.garlevel.lojista.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;

    public String getName() { return name; }

    public String getPhone() { return phone; }
}
