package com.dranetec.lib.models;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

/**
 * Builder-style request object. Each setter returns this for chaining, and any field that is never
 * set stays null.
 */
public class UserParams {

    @SerializedName("device_name")
    private String deviceName = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("phone")
    private String phone = null;

    @SerializedName("lookup_id")
    private String lookupId = null;

    @SerializedName("photo")
    private String photo = null;

    @SerializedName("group_id")
    private String groupId = null;

    @SerializedName("group_lookup_id")
    private String groupLookupId = null;

    /**
     * The device name comes from Build.MODEL at construction, and no setter exists to change it
     * afterwards.
     */
    public UserParams() {
        this.deviceName = Build.MODEL;
    }

    /**
     * Method to set name of {@link User}
     *
     * @param mName name of {@link User}
     * @return this {@link UserParams} obj
     */
    public UserParams setName(String mName) {
        // Passing null resets the name to unset. The same holds for every setter here except
        // setPhoto.
        this.name = mName;
        return this;
    }

    /**
     * Method to set phone of {@link User}
     *
     * @param mPhone phone of {@link User}
     * @return this {@link UserParams} obj
     */
    public UserParams setPhone(String mPhone) {
        this.phone = mPhone;
        return this;
    }

    /**
     * Method to set lookup id of {@link User}
     *
     * @param mLookupId lookup id of {@link User}
     * @return this {@link UserParams} obj
     */
    public UserParams setLookupId(String mLookupId) {
        this.lookupId = mLookupId;
        return this;
    }

    /**
     * Method to set photo of {@link User}; empty values are ignored
     *
     * @param mPhotolink hyperlink to the photo of {@link User}
     * @return this {@link UserParams} obj
     */
    public UserParams setPhoto(String mPhotolink) {
        // A null or empty link leaves the previous photo unchanged, so a photo that has been set
        // cannot be cleared through this method.
        if (!HTTextUtils.isEmpty(mPhotolink))
            this.photo = mPhotolink;

        return this;
    }

    /**
     * Method to set group id for current {@link User}
     *
     * @param mGroupId group id of the group
     * @return this {@link UserParams} obj
     */
    public UserParams setGroupId(String mGroupId) {
        // This is stored independently of groupLookupId, so both may be set at once.
        this.groupId = mGroupId;
        return this;
    }

    /**
     * Method to set group lookup id for current {@link User}
     *
     * @param mGroupLookupId group lookup id of the group
     * @return this {@link UserParams} obj
     */
    public UserParams setGroupLookupId(String mGroupLookupId) {
        this.groupLookupId = mGroupLookupId;
        return this;
    }

    /**
     * Method to get device name
     *
     * @return deviceName for {@link User}
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Method to get current name set for {@link User}
     *
     * @return name of {@link User}
     */
    public String getName() {
        return name;
    }

    /**
     * Method to get phone number set for {@link User}
     *
     * @return phone number of {@link User}
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Method to get lookup id set for {@link User}
     *
     * @return lookup id of {@link User}
     */
    public String getLookupId() {
        return lookupId;
    }

    /**
     * Method to get photo set for {@link User}
     *
     * @return photo link of {@link User}
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * Method to get group id of the group {@link User} belongs to
     *
     * @return group id of the group {@link User} belongs to
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Method to get group lookup id of the group {@link User} belongs to
     *
     * @return group lookup id of the group {@link User} belongs to
     */
    public String getGroupLookupId() {
        return groupLookupId;
    }

    /**
     * The output includes name and phone as plain text, and unset fields print as 'null'.
     */
    @Override
    public String toString() {
        return "UserParams{" +
                "deviceName='" + deviceName + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", lookupId='" + lookupId + '\'' +
                ", photo='" + photo + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupLookupId='" + groupLookupId + '\'' +
                '}';
    }
}
