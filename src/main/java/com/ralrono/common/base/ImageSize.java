/*
 * Gson model of an image width and height, read from the keys w and h.
 */
package com.ralrono.common.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageSize
{
	@Expose
	@SerializedName("w")
	public int width;
	@Expose
	@SerializedName("h")
	public int height;
}
