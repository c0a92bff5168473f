/*
 * Holds one user record mapped from JSON by Gson through the @SerializedName keys, and derives a
 * few yes/no answers from the raw fields. Only the photo can be changed after construction; every
 * other field is set during deserialization and read through getters. The status checks compare
 * strings case-insensitively, so "STOPPED" and "stopped" both count.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so every non-transient field type, including DraneTecLocation and Display, must
 * also be Serializable, or Java serialization fails at runtime with NotSerializableException.
 */
public class User implements Serializable {

    public static final String USER_STATUS_ONLINE = "online";
    public static final String USER_STATUS_OFFLINE = "offline";
    public static final String USER_STATUS_ACTIVE = "active";

    /**
     * Each JSON key is given here rather than taken from the field name, so renaming a field is
     * safe but changing an annotation changes the expected key.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("photo")
    private String photo;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("lookup_id")
    private String lookupId;
    @SerializedName("availability_status")
    private String availabilityStatus;
    /**
     * Read by both isConnected() and isNetworkConnected(), so the two always give the same answer.
     */
    @SerializedName("is_connected")
    private boolean isConnected;
    /**
     * Has no getter and is left out of toString; it is read only by isLocationAvailable().
     */
    @SerializedName("location_status")
    private String locationStatus;
    @SerializedName("pending_actions")
    private List<String> pendingActions;
    @SerializedName("last_location")
    private DraneTecLocation lastLocation;
    @SerializedName("last_heartbeat_at")
    private Date lastHeartbeatAt;
    @SerializedName("last_online_at")
    private Date lastOnlineAt;
    @SerializedName("display")
    private Display display;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("modified_at")
    private Date modifiedAt;
    /**
     * The JSON key "last_battery" differs from the field name; as a primitive it stays 0 when the
     * key is absent.
     */
    @SerializedName("last_battery")
    private int battery;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLookupId() {
        return lookupId;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this user.
     */
    public List<String> getPendingActions() {
        return pendingActions;
    }

    public DraneTecLocation getLastLocation() {
        return lastLocation;
    }

    public Date getLastHeartbeatAt() {
        return lastHeartbeatAt;
    }

    public Date getLastOnlineAt() {
        return lastOnlineAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public Display getDisplay() {
        return display;
    }

    @Deprecated
    public boolean isConnected() {
        return isConnected;
    }

    public boolean isNetworkConnected() {
        return isConnected;
    }

    /**
     * Autoboxes the int field, so the result is never null; a missing value reads as 0.
     */
    public Integer getBattery() {
        return battery;
    }

    /**
     * Requires location_status to have been present: a null field throws NullPointerException here
     * instead of returning false.
     */
    public boolean isLocationAvailable() {
        return locationStatus.equalsIgnoreCase("location_available");
    }

    /**
     * Returns false when display is null or HTTextUtils.isEmpty reports the status text empty;
     * otherwise "Stopped" gives true and "moving" gives false.
     */
    public boolean isStopped() {
        return display != null && !HTTextUtils.isEmpty(display.getStatusText())
                ? display.getStatusText().equalsIgnoreCase("stopped") : false;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and locationStatus is not included.
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", photo='" + photo + '\'' +
                ", groupId='" + groupId + '\'' +
                ", lookupId='" + lookupId + '\'' +
                ", availabilityStatus='" + availabilityStatus + '\'' +
                ", isConnected=" + isConnected +
                ", pendingActions=" + pendingActions +
                ", lastLocation=" + lastLocation +
                ", lastHeartbeatAt=" + lastHeartbeatAt +
                ", lastOnlineAt=" + lastOnlineAt +
                ", display=" + display +
                ", createdAt=" + createdAt +
                ", modifiedAt=" + modifiedAt +
                ", battery=" + battery +
                '}';
    }
}
