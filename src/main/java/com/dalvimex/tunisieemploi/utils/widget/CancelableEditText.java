/*
 * Puts a clear icon in the right compound-drawable slot while the field holds text, and takes it
 * out when the field is empty. A touch released over the icon's strip at the right edge empties
 * the text. That emptying then hides the icon through onTextChanged.
 */
package com.dalvimex.tunisieemploi.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear control at its right, shown while it holds text; a touch on the
 * control empties it.
 */
public class CancelableEditText extends EditText {
    private Drawable clearControl;

    public CancelableEditText(Context context) {
        super(context);
        initClearControl();
    }

    public CancelableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearControl();
    }

    private void initClearControl() {
        clearControl = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.5 times the text size, so 16 px text gives a 24 px icon. Bounds must be
        // set here because setCompoundDrawables does not set them.
        int size = (int) (getTextSize() * 1.5f);
        clearControl.setBounds(0, 0, size, size);
        showClearControl(length() > 0);
    }

    private void showClearControl(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three slots keep whatever drawables the layout gave them; only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearControl : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called by the super constructor, before the control exists.
        if (clearControl != null) {
            showClearControl(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Comparing the slot with clearControl takes touches only while the icon shows. The x test
        // covers everything from the icon's left edge to the view's right edge, padding included.
        if (getCompoundDrawables()[2] == clearControl && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearControl.getBounds().width()) {
            setText("");
            // Returning true keeps the EditText from also handling this release, for example by
            // moving the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
