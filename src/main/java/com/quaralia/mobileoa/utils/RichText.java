package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows HTML text (setRichText); long text ends with "..." at the line limit.
 */
public class RichText extends TextView {

	public RichText(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public RichText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/** Shows the HTML text; null shows nothing. */
	public void setRichText(String html) {
		setText(html == null ? "" : Html.fromHtml(html));
	}
}
