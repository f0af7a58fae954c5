/*
 * onTouch runs a small state machine over startY. A move with no pull in progress arms it when the
 * list is at its top. Later moves report the distance below that point. Lift or cancel disarms it
 * and reports 0 if anything was reported.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports how far the finger pulls a list down while the list is at its top. The offset is in
 * pixels and never negative; it goes back to 0 when the finger lifts. Touches are not consumed,
 * so the list still scrolls.
 */
public final class DragTouchListener implements View.OnTouchListener {

    public interface OffsetListener {
        void onOffset(float offset);
    }

    public OffsetListener offsetListener;

    private final RecyclerView recyclerView;
    // Y of the touch where the pull started, or NaN while no pull is going on
    private float startY = Float.NaN;
    /**
     * The last distance reported. It is read only on release, to decide whether a reset to 0 must
     * be sent.
     */
    private float offset;

    public DragTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A pull starts only once the list cannot scroll further up
                if (Float.isNaN(startY)) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        // The arming move itself reports nothing; reporting starts with the next
                        // move.
                        startY = event.getY();
                    }
                } else if (event.getY() > startY && offsetListener != null) {
                    offsetListener.onOffset(offset = event.getY() - startY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset > 0 && offsetListener != null) {
                    offsetListener.onOffset(0f);
                }
                // Resetting both fields lets the next gesture start fresh.
                startY = Float.NaN;
                offset = 0;
                break;
        }
        return false;
    }
}
