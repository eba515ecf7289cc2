/*
 * Callback for a checkable item's view, position and new checked state.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.view.View;

public interface ItemCheckedListener {
    public void onItemChecked(View v, int pos, boolean ischecked);
}
