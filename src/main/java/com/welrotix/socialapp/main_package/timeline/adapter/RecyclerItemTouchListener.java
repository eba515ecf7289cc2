/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks. Every intercepted
 * event goes through a GestureDetector. A single tap-up makes onInterceptTouchEvent report a click
 * on the child under the finger, while a long press is reported from the detector's own callback.
 * The touch is never intercepted, so scrolling and the children's own handling go on as usual.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks a finished single tap, and that value becomes the tapped
                // flag in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The child is found at the press point and is null when the press falls between
                // items.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && listener != null) {
                    listener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed every event, even over empty space, because it needs the whole
        // down-to-up sequence to detect taps and long presses.
        boolean tapped = gestureDetector.onTouchEvent(e);
        if (childView != null && listener != null && tapped) {
            listener.onItemClick(childView, rv.getChildPosition(childView));
        }
        // Returning false keeps normal scrolling, and it means onTouchEvent below is not called
        // for this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }



    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
