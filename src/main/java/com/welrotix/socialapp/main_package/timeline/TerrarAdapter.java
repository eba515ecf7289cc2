/*
 * RecyclerView adapter that shows a list of SampleContent items, one row per item, with its id and
 * content text. Items are bound by position, and each row keeps a reference to the item bound to
 * it.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;

import java.util.List;

import common.app.data.model.SampleContent;

public class TerrarAdapter extends RecyclerView.Adapter<TerrarAdapter.TerrarViewHolder>
{
    /**
     * Kept as given, so later changes to the list show after the adapter is notified.
     */
    private final List<SampleContent.SampleItem> items;

    public TerrarAdapter(List<SampleContent.SampleItem> items)
    {
        this.items = items;
    }

    @Override
    public TerrarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_terrar, parent, false);
        return new TerrarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TerrarViewHolder holder, int position)
    {
        holder.item = items.get(position);
        // id is shown as plain text through the CharSequence overload of setText.
        holder.numberText.setText(items.get(position).id);
        holder.contentText.setText(items.get(position).content);
        // Rows get a listener that does nothing, so a tap has no action.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public class TerrarViewHolder extends RecyclerView.ViewHolder
    {
        public final View rootView;
        public final TextView numberText;
        public final TextView contentText;
        public SampleContent.SampleItem item;

        public TerrarViewHolder(View view)
        {
            super(view);
            rootView = view;
            numberText = (TextView) view.findViewById(R.id.item_number);
            contentText = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString()
        {
            // Adds the row's current content text to the default holder description.
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }
}
