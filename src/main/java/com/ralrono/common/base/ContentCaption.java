/*
 * Mutable holder of one caption text; it is empty by default rather than null.
 */
package com.ralrono.common.base;

public class ContentCaption
{
	public CharSequence text;

	public ContentCaption()
	{
		this.text = "";
	}

	public ContentCaption(final CharSequence text) { this.text = text; }
}
