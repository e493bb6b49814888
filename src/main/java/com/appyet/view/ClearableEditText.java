/*
 * Puts a close icon at one end of an edit text as a compound drawable, on the side chosen with
 * setClearIconLocation. onTouchEvent tests each finger lift against the icon's horizontal span. A
 * lift on the icon empties the text, tells the listener if one is set and consumes the event, and
 * any other touch goes to the normal edit-text handling.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A text box with a clear icon at its left or right end: tapping the icon empties the box and
 * tells the listener.
 */
public class ClearableEditText extends AppCompatEditText {

    public enum Location {
        LEFT, RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    private Drawable clearIcon;
    private Location location;
    private Listener listener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // Without this call the icon would not be drawn at all.
        setClearIconLocation(Location.RIGHT);
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        if (location == Location.LEFT) {
            setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int iconWidth = clearIcon.getIntrinsicWidth();
            boolean onIcon;
            if (location == Location.LEFT) {
                // Only x is tested, so a lift anywhere in the icon's column counts. For example,
                // with 16 px left padding and a 48 px icon, any x up to 64 clears the text.
                onIcon = event.getX() <= getPaddingLeft() + iconWidth;
            } else {
                // On the right the span is measured back from the view's width. With width 300,
                // right padding 16 and a 48 px icon, any x of 236 or more counts.
                onIcon = event.getX() >= getWidth() - getPaddingRight() - iconWidth;
            }
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
