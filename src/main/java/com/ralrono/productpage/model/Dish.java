/*
 * Extends StoreItem with a response's status and message fields and reports whether status means
 * success.
 */
package com.ralrono.productpage.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.utils.AppUtils2;

public class Dish extends StoreItem {
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public boolean hasSuccessStatus() {
        // True only when AppUtils2.isValidText accepts status and it equals "success" ignoring
        // case: "SUCCESS" passes, "failed" does not.
        if (AppUtils2.isValidText(status) && status.equalsIgnoreCase("success")) {
            return true;
        }
        return false;
    }
}
