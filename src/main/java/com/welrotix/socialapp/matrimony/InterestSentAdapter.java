/*
 * Turns ChatMessage rows into profile cards for the sent-interests list. Each row is inflated from
 * interest_sent_list_row, its views are cached in an InterestSentHolder, and onBindViewHolder
 * fills them from one item. The view button then opens PartnerProfileActivity with that item's
 * ids, photo and status. The list is the activity's own, held by reference.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InterestSentAdapter extends RecyclerView.Adapter<InterestSentAdapter.InterestSentHolder> {

    /**
     * Shared with InterestActivity, which clears and refills it.
     */
    public List<ChatMessage> items;
    public Context context;
    /**
     * Scratch values, replaced on each bind by the current item's fields.
     */
    String name, age, maritalStatus, height, religion, caste, country, state, city, education, profession, pid, photo;

    /**
     * Neither constructor stores the RecyclerView or the id list; only context and items are kept.
     */
    public InterestSentAdapter(Context context, RecyclerView recyclerView, List<ChatMessage> items) {
        this.items = items;
        this.context = context;
    }

    public InterestSentAdapter(Context context, List<ChatMessage> items, ArrayList<Integer> userId) {
        this.items = items;
        this.context = context;
    }

    @Override
    public InterestSentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater view = LayoutInflater.from(parent.getContext());
        // The parent is passed for layout parameters only, because the RecyclerView attaches the
        // row itself.
        return new InterestSentHolder(view.inflate(R.layout.interest_sent_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(InterestSentHolder holder, final int position) {

        final ChatMessage item = items.get(position);

        name = item.getName();
        pid = item.getProfileId();
        age = item.getAge();
        maritalStatus = item.getMaritalStatus();
        height = item.getHeight();
        religion = item.getReligion();
        caste = item.getCaste();
        country = item.getCountry();
        state = item.getState();
        city = item.getCity();
        education = item.getEducation();
        profession = item.getProfession();
        photo = item.getPhoto();

        holder.nameView.setText(name);
        holder.pidView.setText(pid);
        holder.ageView.setText(age);
        holder.heightView.setText(height);
        holder.maritalStatusView.setText(maritalStatus);
        holder.educationView.setText(education);
        holder.professionView.setText(profession);
        // E.g. religion "A" with caste "B" shows as "A -  B".
        holder.religionView.setText(religion + " -  " + caste);
        // Shown as "city, state, country"; any null value becomes the text "null".
        holder.countryView.setText(city + ", " + state + ", " + country);
        // The image arrives asynchronously from the photo URL, after the text is set.
        Picasso.get().load(photo).into(holder.photoView);

        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at click time, by the position captured at bind.
                final ChatMessage item = items.get(position);
                Intent ints = new Intent(context, PartnerProfileActivity.class);
                // Four extras go to the profile screen: "pid" holds the user id and "profid" the
                // profile id.
                ints.putExtra("pid", item.getUserId());
                ints.putExtra("pimg", item.getPhoto());
                ints.putExtra("profid", item.getProfileId());
                ints.putExtra("status", item.getInterestStatus());
                context.startActivity(ints);

            }
        });

    }


    @Override
    public int getItemCount() {
        // Equals the current size of the shared list.
        return items.size();
    }


    public class InterestSentHolder extends RecyclerView.ViewHolder {
        public TextView nameView, ageView, maritalStatusView, heightView, religionView, countryView, educationView, professionView, pidView;
        public ImageView photoView;
        public Button viewButton;

        /**
         * Each lookup runs once when the row is created, not on every bind.
         */
        public InterestSentHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.name);
            pidView = (TextView) v.findViewById(R.id.pid);
            ageView = (TextView) v.findViewById(R.id.age);
            heightView = (TextView) v.findViewById(R.id.height);
            religionView = (TextView) v.findViewById(R.id.relegion);
            countryView = (TextView) v.findViewById(R.id.country);
            educationView = (TextView) v.findViewById(R.id.edu);
            professionView = (TextView) v.findViewById(R.id.prof);
            maritalStatusView = (TextView) v.findViewById(R.id.mstatus);
            photoView = (ImageView) v.findViewById(R.id.img);
            viewButton = (Button) v.findViewById(R.id.view);

        }

    }
}
