/*
 * Feeds a ListView with one row per chat room, each showing a name and a cropped avatar. getView
 * inflates a row only when no recycled view is passed in, and keeps its two widgets in a
 * ContactRowHolder stored as the view tag so later calls skip the lookups. A room marked
 * personalized can replace its name and avatar through its comma-separated personalize data, and
 * "No" in either part falls back to the room's own value.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private List<ChatRoom> contacts = null;
	/**
	 * Starts as its own list holding every room from the constructor's list, so later changes to
	 * that list do not reach it.
	 */
	private ArrayList<ChatRoom> selectedContacts;
	
	public ContactListAdapter(Context context,
			List<ChatRoom> _contacts) {
		this.context = context;
		this.contacts = _contacts;
		inflater = LayoutInflater.from(context);
		this.selectedContacts = new ArrayList<ChatRoom>();
		this.selectedContacts.addAll(contacts);
	}


	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public ChatRoom getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is the id, so an id follows the position and not the room when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ContactRowHolder holder = null;
		if (view == null) {
			holder = new ContactRowHolder();
			view = inflater.inflate(R.layout.adaptr_gropcont_selected, null);

			holder.nameView = (TextView) view.findViewById(R.id.selected_name);
			holder.avatarView = (ImageView) view.findViewById(R.id.selected_img);
			
			view.setTag(holder);
			// The name view is also kept under its own tag key, next to the holder kept under the
			// plain tag.
			view.setTag(R.id.cont_name, holder.nameView);
		} else {

			holder = (ContactRowHolder) view.getTag();
		}

		ChatRoom _contact = contacts.get(position);
		// This test is case-sensitive, while the parts below ignore case, so a flag of "no" takes
		// the personalized branch.
		if (_contact.getPersonalized().equals("No")) {
			ImageUtils.loadImageCropped(context,"https://files.example/fcm/fcm_chat/v1/" + _contact.getImage(),holder.avatarView);
			holder.nameView.setText(_contact.getName());
		} else {
				// personalize data is stored as "name,image"
				String[] splitPC = _contact.getPersonalizeData().split(",");

				// For example, "Ali,No" shows "Ali" with the room's image, and "No" alone splits
				// to one part, so the length check below picks the room's image.
				if (!splitPC[0].equalsIgnoreCase("No")) {
					holder.nameView.setText(splitPC[0]);
				} else {
					holder.nameView.setText(_contact.getName());
				}
				// Without an image part the room's own image is used. The alias image
				// is used as a full URL, without the base prefix.
				if (splitPC.length > 1 && !splitPC[1].equalsIgnoreCase("No")) {
					ImageUtils.loadImageCropped(context,splitPC[1],holder.avatarView);
				} else {
					ImageUtils.loadImageCropped(context,"https://files.example/fcm/fcm_chat/v1/" + _contact.getImage(),holder.avatarView);
				}
		}
				return view;
	}

	class ContactRowHolder {

		
		protected TextView nameView;
		protected ImageView avatarView;
		

	}

}
