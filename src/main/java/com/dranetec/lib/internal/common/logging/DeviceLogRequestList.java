/*
 * Splits a list of device logs into batches of up to 10,000 and wraps each batch in a
 * DeviceLogRequest, all done once in the constructor and exposed through getRequests.
 */
package com.dranetec.lib.internal.common.logging;

import com.dranetec.lib.internal.common.util.ListUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list of device logs into batched requests
 */
class DeviceLogRequestList {

    /**
     * Stays null when the input list is null or empty, so callers of getRequests must handle null,
     * not just an empty list.
     */
    private List<DeviceLogRequest> requests;

    private static final int DEVICE_LOG_BATCH_SIZE = 10000;

    public List<DeviceLogRequest> getRequests() {
        return requests;
    }

    public DeviceLogRequestList(List<DeviceLog> deviceLogList) {
        if (deviceLogList != null && !deviceLogList.isEmpty()) {

            List<List<DeviceLog>> deviceLogRequests = ListUtility.partition(deviceLogList, DEVICE_LOG_BATCH_SIZE);
            List<DeviceLogRequest> requests = new ArrayList<DeviceLogRequest>();
            for (List<DeviceLog> deviceLogs : deviceLogRequests) {
                DeviceLogRequest deviceLogRequest = new DeviceLogRequest(deviceLogs);
                requests.add(deviceLogRequest);
            }

            // Assigned only after every batch is wrapped, so the field never holds a partly filled
            // list.
            this.requests = requests;
        }
    }


}
