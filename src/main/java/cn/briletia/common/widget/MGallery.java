/*
 * A Gallery that turns every fling, whatever its speed, into one left or right key press, so a
 * fling moves exactly one item instead of coasting through several. The key press goes through the
 * Gallery's own onKeyDown, which performs the single-step move.
 */
package cn.briletia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery of pages that moves one page per fling.
 */
@SuppressWarnings("deprecation")
public class MGallery extends Gallery {

    public MGallery(Context context) {
        super(context);
    }

    public MGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger that ended right of where it started means the previous item; if either event
        // is null the gallery goes to the next item.
        boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
        onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // Returning true consumes the fling, so the Gallery's own momentum scroll never runs.
        return true;
    }
}
