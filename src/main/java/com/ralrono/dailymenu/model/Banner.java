/*
 * Holds a banner's name and url, both read from JSON under those keys; toJson turns the object
 * back into JSON with a new default Gson.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner
{
    @Expose
    @SerializedName(value="name")
    public String name;
    @Expose
    @SerializedName(value="url")
    public String url;
    
    public String toJson()
    {
        Gson gson=new Gson();
        return gson.toJson(this);
    }
}
