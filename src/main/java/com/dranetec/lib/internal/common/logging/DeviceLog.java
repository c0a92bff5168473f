/*
 * Gson model for one log line, serialized under the key device_log.
 */
package com.dranetec.lib.internal.common.logging;

import com.google.gson.annotations.SerializedName;

/**
 * One line of the device log as sent to the server.
 */
class DeviceLog {

    @SerializedName("device_log")
    private String deviceLog;

    DeviceLog(String deviceLog) {
        this.deviceLog = deviceLog;
    }
}
