/*
 * Gson model of one tile: an image, a position, an orderable window given as two Date fields, a
 * landing course type id, a target link, a title, an action type and name, and whether sign-in is
 * required. It has no logic, and HomeResponse carries a list of these under tile_items.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Tile
{
    @Expose
    @SerializedName(value="image_url")
    public String imageUrl;
    @Expose
    @SerializedName(value="position")
    public int position;
    @Expose
    @SerializedName(value="orderable_from")
    public Date orderableFrom;
    @Expose
    @SerializedName(value="orderable_to")
    public Date orderableTo;
    @Expose
    @SerializedName(value="landing_course_type_id")
    public int landingCourseTypeId;
    @Expose
    @SerializedName(value="target_link")
    public String targetLink;
    @Expose
    @SerializedName(value="display_title")
    public String displayTitle;
    @Expose
    @SerializedName(value="action_type")
    public String actionType;
    @Expose
    @SerializedName(value="action_name")
    public String actionName;
    @Expose
    @SerializedName(value="signin_required")
    public boolean signinRequired;
}
