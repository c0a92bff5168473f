/*
 * Mutable holder of one note text; it is empty by default rather than null.
 */
package com.ralrono.common.base;

public class ContentNote
{
	public CharSequence text;

	public ContentNote()
	{
		this.text = "";
	}

	public ContentNote(final CharSequence text) { this.text = text; }
}
