/*
 * Text view that, when inflated from a layout so attrs is non-null, applies the Oswald-Regular
 * typeface from the app's assets fonts folder; a view built in code with only a Context keeps the
 * default typeface.
 */
package com.quanolix.tune;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewOswald extends AppCompatTextView {

    public TextViewOswald(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewOswald(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewOswald(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Loads the font file anew for each view.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Oswald-Regular.ttf");
            setTypeface(typeface);
        }
    }
}
