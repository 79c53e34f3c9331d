/*
 * ItemTouchHelper callback that turns row drags into swipe events for a listener. Moves are
 * refused. While a row is drawn away from rest, the listener hears which side is uncovered. When
 * the swipe completes, it gets the direction together with the swipe directions the callback was
 * built with.
 */
package com.dortevia.autoclicker.main;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.util.AppFlags;

/**
 * Rows are only swiped, never moved. The listener hears which side a swipe uncovers and the
 * finished swipe.
 */
public class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    public interface SwipeListener {
        void onSwipeStateChanged(View itemView, AppFlags.DrawerState swipeDirection);

        void onSwipeAction(RecyclerView.ViewHolder viewHolder, int swipeDir, int swipeFlags);
    }

    private final int swipeDirs;
    private final SwipeListener listener;

    public SwipeActionCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        // The superclass uses both values to decide which gestures are allowed. swipeDirs is also
        // kept so it can be passed on.
        super(dragDirs, swipeDirs);
        this.swipeDirs = swipeDirs;
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means a dragged row never changes place.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The configured swipe directions go along with the actual one, so the listener can check
        // the swipe against them.
        listener.onSwipeAction(viewHolder, direction, swipeDirs);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Nothing is reported at rest (dX 0). A drag to the right (dX > 0) uncovers the left side,
        // and a drag to the left uncovers the right.
        if (dX != 0) {
            listener.onSwipeStateChanged(viewHolder.itemView,
                    dX > 0 ? AppFlags.DrawerState.LEFT_VISIBLE : AppFlags.DrawerState.RIGHT_VISIBLE);
        }
        // The superclass still moves the row, so the listener only reacts and does not draw it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
