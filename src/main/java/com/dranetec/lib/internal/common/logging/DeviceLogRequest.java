/*
 * Gson model that wraps a list of DeviceLog entries under the key logs, so a whole batch
 * serializes as one JSON object.
 */
package com.dranetec.lib.internal.common.logging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One batch of device logs, the body of a logs/ request.
 */
class DeviceLogRequest {

    @SerializedName("logs")
    private List<DeviceLog> deviceLogs;

    DeviceLogRequest(List<DeviceLog> deviceLogs) {
        this.deviceLogs = deviceLogs;
    }
}
