/*
 * Turns touches on a RecyclerView into item click and long-click callbacks through a
 * GestureDetector. onInterceptTouchEvent feeds each event to the detector and reports a click when
 * the detector signals a completed single tap over a child; long presses are reported from the
 * detector's own callback. It never claims the touch stream, so scrolling and the children's own
 * handlers keep working.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {


    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {

        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, which is what onInterceptTouchEvent checks before firing onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The child is taken from the press position once the long-press timeout expires;
                // a press over empty space reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        boolean tapped = gestureDetector.onTouchEvent(e);

        if(child != null && listener !=null && tapped) {
            listener.onItemClick(child, view.getChildPosition(child));
        }
        // Returning false leaves the gesture with the RecyclerView, so this class's onTouchEvent
        // is not called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
