/*
 * Text view that applies SourceSansPro-Regular from the assets fonts folder whenever it is
 * inflated from a layout with attributes; built in code with just a Context, it keeps the default
 * typeface.
 */
package com.quanolix.tune;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewSourceSansPro extends AppCompatTextView {

    public TextViewSourceSansPro(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewSourceSansPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewSourceSansPro(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Each new view reads and builds its own Typeface from the asset file.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "SourceSansPro-Regular.ttf");
            setTypeface(typeface);
        }
    }
}
