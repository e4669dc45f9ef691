package com.elvaren.dimo_story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The one-line caption that LongClickScrollView scrolls; it tells how wide its text is drawn.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width in pixels of the whole text in the current paint, padding not included.
	 */
	public int getTextWidth() {
		return (int) getPaint().measureText(getText().toString());
	}
}
