/*
 * setText hands the HTML to loadDataWithBaseURL with a null base URL, so relative links and image
 * paths in the fragment have no page to resolve against.
 */
package com.elnobex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows an HTML fragment given as its text.
 */
public class RichTextView extends WebView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
