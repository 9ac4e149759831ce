package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's TextView. No font is named for it, so it keeps the default one. */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
