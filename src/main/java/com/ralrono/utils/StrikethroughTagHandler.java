/*
 * Html calls handleTag for each opening and closing tag it leaves to this handler. An opening tag
 * puts a zero-length Strike mark at the current end of the text. The matching closing tag turns
 * the text written since that mark into a StrikethroughSpan.
 */
package com.ralrono.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Strikes through the text of "strike", "s" and "del" tags in price HTML (the struck-out old
 * price next to the selling price) when Html itself leaves them to the tag handler.
 */
public class StrikethroughTagHandler implements Html.TagHandler {

    /** Marks where an open tag started until its closing tag is read. */
    private static class Strike {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names match in any case, so "DEL" counts too; every other tag is ignored.
        if (!tag.equalsIgnoreCase("strike") && !tag.equalsIgnoreCase("s") && !tag.equalsIgnoreCase("del")) {
            return;
        }
        int length = output.length();
        if (opening) {
            // SPAN_MARK_MARK keeps the zero-length mark at its start while text is appended after
            // it.
            output.setSpan(new Strike(), length, length, Spanned.SPAN_MARK_MARK);
        } else {
            Strike[] marks = output.getSpans(0, length, Strike.class);
            // A closing tag with no open mark is ignored.
            if (marks.length == 0) {
                return;
            }
            Strike last = marks[marks.length - 1];
            int start = output.getSpanStart(last);
            output.removeSpan(last);
            // An empty tag pair leaves no span. For "<s>120</s> 99" the mark sits at 0 and the
            // close comes at 3, so characters 0 to 3 are struck.
            if (start != length) {
                output.setSpan(new StrikethroughSpan(), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
