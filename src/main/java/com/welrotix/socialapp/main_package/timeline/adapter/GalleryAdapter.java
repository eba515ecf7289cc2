/*
 * Shows device images as square tiles three per row, and lets the user select tiles through the
 * checkbox or the image. Each selection change flips the GalleryItem's selected flag and reports
 * "add" or "remove" to the OnSelectionChangedListener given at construction. A name filter builds
 * a subset of the full list, and binding and the item count read that subset.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import core.data.model.items.GalleryItem;

import com.welrotix.socialapp.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> implements Filterable {

    // View Holder
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout container;
        CheckBox checkBox;
        /**
         * Adapter position saved at the end of each bind; the adapter never reads it.
         */
        int position;
        public GalleryViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.imgThumb);
            container = v.findViewById(R.id.rlContainer);
            checkBox = v.findViewById(R.id.chkImage);


        }
    }

    private Context context;
    private Activity activity;
    /**
     * allItems stays the full source; filteredItems is what rows show. Both start as the same
     * list.
     */
    private List<GalleryItem> allItems, filteredItems;
    private OnSelectionChangedListener listener;


    // Interface
    public interface OnSelectionChangedListener {
        void onSelectionChanged(GalleryItem item, String action, int position);
    }


    /**
     * The listener must be non-null, because both toggle paths call it without a check.
     */
    public GalleryAdapter(Activity activity,
                          ArrayList<GalleryItem> imageList,
                          OnSelectionChangedListener listener) {

        this.context = activity;
        this.activity = activity;
        this.allItems = imageList;
        this.filteredItems = imageList;
        this.listener = listener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_gallery_item, parent, false);

        return new GalleryViewHolder(v);
    }


    // ===== Checkbox click =====
    private void toggleCheckbox(
            GalleryItem item,
            View v
    ) {

        // Valid only because this method is wired to the checkbox's own click, so v is the
        // CheckBox.
        CheckBox cb = (CheckBox) v;
        String action;

        // Flips the stored flag and the visible check together, then reports the new state; a
        // selected item yields "remove".
        if (item.isSelected()) {

            cb.setChecked(false);
            item.setSelected(false);

            action = "remove";

        } else {

            cb.setChecked(true);
            item.setSelected(true);

            action = "add";
        }

        listener.onSelectionChanged(
                item,
                action,
                item.getId()
        );
    }


    // ===== Image click =====
    private void toggleImageSelection(
            GalleryItem item,
            GalleryViewHolder holder,
            View v
    ) {

        // Same as toggleCheckbox, but reaches the checkbox through the holder because the clicked
        // view is the thumbnail.
        boolean selected = item.isSelected();

        String action;

        if (selected) {

            holder.checkBox.setChecked(false);
            item.setSelected(false);

            action = "remove";

        } else {

            holder.checkBox.setChecked(true);
            item.setSelected(true);

            action = "add";
        }

        listener.onSelectionChanged(
                item,
                action,
                item.getId()
        );
    }


    @Override
    public void onBindViewHolder(
            GalleryViewHolder holder,
            final int position
    ) {

        DisplayMetrics displaymetrics = new DisplayMetrics();

        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        // Each tile is a square one third of the screen width; for example, 1080 px gives 360 by
        // 360.
        int width = displaymetrics.widthPixels;

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(width / 3, width / 3);

        holder.container.setLayoutParams(layoutParams);


        final GalleryItem item =
                filteredItems.get(position);


        // Both views take the item's id as their view id, replacing the ids from the layout.
        holder.checkBox.setId(item.getId());

        holder.checkBox.setVisibility(View.VISIBLE);

        holder.thumbnail.setId(item.getId());


        // CheckBox click
        holder.checkBox.setOnClickListener(v ->
                toggleCheckbox(item, v)
        );


        // Image click
        holder.thumbnail.setOnClickListener(v -> {
            // Image taps toggle selection the same way as checkbox taps.
            toggleImageSelection(item, holder, v);
        });


        // Paths are device file paths, so the file scheme is added before Glide loads them.
        Glide.with(context)
                .load("file://" + item.getPath())
                .into(holder.thumbnail);


        // The check comes from the item flag, so a recycled tile does not keep the check from the
        // item it showed before.
        holder.checkBox.setChecked(item.isSelected());

        holder.position = position;
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // A null constraint throws NullPointerException here.
                String charString = constraint.toString();
                List<GalleryItem> result;

                // An empty query restores the full list.
                if (charString.isEmpty()) {

                    result = allItems;

                } else {

                    List<GalleryItem> filteredList = new ArrayList<>();

                    for (GalleryItem item : allItems) {

                        // Case-insensitive substring match on the item name; for example, "img"
                        // matches "IMG_01.jpg".
                        if (item.getName()
                                .toLowerCase()
                                .contains(charString.toLowerCase())) {

                            filteredList.add(item);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();

                filterResults.values = result;

                return filterResults;
            }


            @Override
            protected void publishResults(
                    CharSequence constraint,
                    FilterResults results
            ) {

                // The cast needs an ArrayList, which holds for the filtered result and for a full
                // list passed in as an ArrayList.
                filteredItems = (ArrayList<GalleryItem>) results.values;

                notifyDataSetChanged();
            }
        };
    }
}
