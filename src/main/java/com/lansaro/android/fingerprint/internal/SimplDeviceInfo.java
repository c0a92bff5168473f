/*
 * Holds a snapshot of device facts, such as ids, network, memory, root and roaming flags, as plain
 * values that other code fills in and reads. Every field can be set through the full constructor
 * or through one setter each, and read through one getter each. No parsing or checking happens
 * here: up time and memory stay as strings in whatever form the caller supplies.
 */
package com.lansaro.android.fingerprint.internal;

import java.util.ArrayList;

public final class SimplDeviceInfo {

    /**
     * A new object from the empty constructor leaves every field null, including the Boolean flags
     * and the lists.
     */
    private String androidId;
    private String appVersion;
    /**
     * Stored as text, so no unit or number format is fixed by this class.
     */
    private String deviceUpTime;
    private String serialNumber;
    private String ipAddress;
    private String email;
    private String availableMemory;
    private String phoneNumber;
    private String deviceModel;
    private String deviceManufacturer;
    private String simSerialNumber;
    /**
     * Boolean wrappers can be null, so unboxing getIsRooted() or getIsRoaming() into a boolean
     * throws NullPointerException when no value was set.
     */
    private Boolean isRooted;
    private Boolean isRoaming;
    /**
     * A list rather than one value, stored and returned by reference, so callers share the same
     * instance.
     */
    private ArrayList<String> carrierNetwork;
    private ArrayList<String> deviceId;

    public SimplDeviceInfo() {

    }

    /**
     * Parameters arrive in a different order from the field declarations and many are adjacent
     * Strings, so a swapped argument still compiles and quietly stores a value under the wrong
     * field.
     */
    public SimplDeviceInfo(Boolean isRooted,
                           Boolean isRoaming,
                           ArrayList<String> carrierNetwork,
                           String serialNumber,
                           String phoneNumber,
                           String email,
                           String deviceUpTime,
                           String androidId,
                           String appVersion,
                           String availableMemory,
                           String ipAddress,
                           ArrayList<String> deviceId,
                           String simSerialNumber,
                           String deviceManufacturer,
                           String deviceModel) {
        this.isRooted = isRooted;
        this.isRoaming = isRoaming;
        this.carrierNetwork = carrierNetwork;
        this.serialNumber = serialNumber;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.deviceUpTime = deviceUpTime;
        this.androidId = androidId;
        this.appVersion = appVersion;
        this.availableMemory = availableMemory;
        this.ipAddress = ipAddress;
        // The list is kept as passed, not copied.
        this.deviceId = deviceId;
        this.simSerialNumber = simSerialNumber;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
    }

    public final String getAndroidId() {
        return this.androidId;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getAvailableMemory() {
        return this.availableMemory;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public final ArrayList<String> getCarrierNetwork() {
        return this.carrierNetwork;
    }

    public final ArrayList<String> getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceManufacturer() {
        return this.deviceManufacturer;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getDeviceUpTime() {
        return this.deviceUpTime;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Getter names keep the "Is" prefix of the field, giving getIsRoaming rather than isRoaming.
     */
    public final Boolean getIsRoaming() {
        return this.isRoaming;
    }

    public final Boolean getIsRooted() {
        return this.isRooted;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getSimSerialNumber() {
        return this.simSerialNumber;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setAvailableMemory(String availableMemory) {
        this.availableMemory = availableMemory;
    }

    public final void setCarrierNetwork(ArrayList<String> carrierNetwork) {
        this.carrierNetwork = carrierNetwork;
    }

    public final void setDeviceId(ArrayList<String> deviceId) {
        this.deviceId = deviceId;
    }

    public final void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setDeviceUpTime(String deviceUpTime) {
        this.deviceUpTime = deviceUpTime;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Accepts null, which returns the flag to the unset state.
     */
    public final void setIsRoaming(Boolean isRoaming) {
        this.isRoaming = isRoaming;
    }

    public final void setIsRooted(Boolean isRooted) {
        this.isRooted = isRooted;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setSimSerialNumber(String simSerialNumber) {
        // The class defines no toString, so printing an instance gives Object's default class name
        // and hash.
        this.simSerialNumber = simSerialNumber;
    }
}
