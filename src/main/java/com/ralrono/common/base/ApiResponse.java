/*
 * Gson model of the common fields in a server reply: status, message, server timestamp and error
 * code. isSuccess is true only when status is valid text equal to "success", with case ignored.
 */
package com.ralrono.common.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.utils.AppUtils2;

import java.util.Date;

public class ApiResponse
{
	@Expose
	@SerializedName("status")
	public  String status;
	@Expose
	@SerializedName("message")
	public  String message;
	@Expose
	@SerializedName("current_time_stamp")
	public  Date   timestamp;
	@Expose
	@SerializedName("error_code")
	public  String errorCode;

	public boolean isSuccess() { return AppUtils2.isValidText(this.status) && this.status.equalsIgnoreCase("success"); }
}
