/*
 * Shows every entry of Emojicon.DATA as a text cell in an eight-column grid. It turns a tap's
 * position back into the Emojicon at that index for the single registered listener. EmojiPopup
 * creates the grid and passes the listener on to it.
 */
package com.welrotix.socialapp.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Grid of the emoji in {@link Emojicon#DATA}. A tap hands the emoji to the listener.
 */
public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener listener;

    EmojiconGridView(Context context) {
        super(context);
        setNumColumns(8);
        setGravity(Gravity.CENTER);
        // Resource id 0 is passed because getView builds its own TextView and never inflates a
        // layout.
        setAdapter(new ArrayAdapter<Emojicon>(context, 0, Emojicon.DATA) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell still carries the previous row's text, so every attribute is set
                // again on each bind.
                TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(26);
                // These padding values are raw pixels, not dp, so the gap varies with screen
                // density.
                cell.setPadding(0, 12, 0, 12);
                cell.setText(getItem(position).getEmoji());
                return cell;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The position indexes DATA directly; this matches the adapter, which is backed by
                // the same array.
                listener.onEmojiconClicked(Emojicon.DATA[position]);
            }
        });
    }

    void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
