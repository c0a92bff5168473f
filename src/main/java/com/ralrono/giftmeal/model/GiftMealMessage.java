/*
 * Holds a message's title, description and image read from a JSON object; a null object leaves all
 * three null, and the String constructor fills only title.
 */
package com.ralrono.giftmeal.model;

import org.json.JSONObject;

public class GiftMealMessage {
    public String title;
    public String description;
    public String image;

    public GiftMealMessage(JSONObject jsonObject) {
        if (jsonObject != null) {
            title = jsonObject.optString("title");
            description = jsonObject.optString("description");
            image = jsonObject.optString("image");
        }
    }

    public GiftMealMessage(String title) {
        this.title = title;
    }
}
