/*
 * Plain Gson-mapped menu entry holding a title and an image string, both empty by default; the
 * copy constructor rebuilds each field through String.valueOf, so a null field becomes the text
 * "null".
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyMenuItem
{
    @SerializedName("title")
    @Expose
    public String title = "";

    @SerializedName("image")
    @Expose
    public String image = "";

    public DailyMenuItem()
    {
    }

    public DailyMenuItem(DailyMenuItem item)
    {
        title = String.valueOf(item.title);
        image = String.valueOf(item.image);
    }
}
