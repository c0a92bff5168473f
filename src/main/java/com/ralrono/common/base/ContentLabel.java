/*
 * Mutable holder of one label text; it is empty by default rather than null.
 */
package com.ralrono.common.base;

public class ContentLabel
{
	public CharSequence text;

	public ContentLabel()
	{
		this.text = "";
	}

	public ContentLabel(final CharSequence text) { this.text = text; }
}
