/*
 * Refits the text size whenever the view's size or its text changes. It starts from the size the
 * view had when built and steps down one pixel at a time. It stops once the text's one-line width
 * fits between the compound paddings, or at 8sp.
 */
package com.dalvimex.tunisieemploi.utils.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks, down to 8sp, until it fits its width on one line.
 */
public class AutofitTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;
    // The size set in the layout: the largest the text may be.
    private float maxTextSize;

    public AutofitTextView(Context context) {
        super(context);
        // Read once here, so the sizes refitText sets later never raise the ceiling.
        maxTextSize = getTextSize();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    private void refitText() {
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // While the super constructor runs, maxTextSize is still 0. Before layout the width is 0.
        // Either way nothing changes until onSizeChanged supplies a real width.
        if (maxTextSize <= 0 || available <= 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        String text = getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        // For example, a 16 px text that is 120 px wide in 100 px tries 15, 14 and so on until it
        // fits. It stops above min, so a very long text can stay wider than the view.
        while (size - 1 >= min && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        // Only set when the size changed, because setTextSize lays the view out again.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
