package com.dranetec.lib.callbacks;

import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

/**
 * DraneTecCallback sends whether the methods was executed successfully
 */
public abstract class DraneTecCallback {

    /**
     * This method is called when the operation is executed successfully.
     *
     * @param successResponse
     */
    public abstract void onSuccess(SuccessResponse successResponse);


    /**
     * This method is called when there is an error executing the given operation
     *
     * @param errorResponse
     */
    public abstract void onError(ErrorResponse errorResponse);
}
