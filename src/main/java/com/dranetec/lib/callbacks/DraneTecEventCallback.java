package com.dranetec.lib.callbacks;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.ErrorResponse;

/**
 * DraneTecEventCallback sends events and errors to the client application
 */
public abstract class DraneTecEventCallback {

    /**
     * This method is called when every {@link DraneTecEvent} is executed
     *
     * @param draneTecEvent DraneTecEvent that has been performed or has taken place
     */
    public abstract void onEvent(DraneTecEvent draneTecEvent);

    /**
     * This method is called when there is an error executing DraneTec
     *
     * @param errorResponse ErrorResponse with code
     */
    public abstract void onError(ErrorResponse errorResponse);
}
