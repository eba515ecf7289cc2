/*
 * Shows a group's picture, name, creator and members, and runs admin and exit actions against the
 * chat server. The group is read from ClientHolder.client. onResume reloads the members through
 * loadMembers, which also sets memberType to the current user's role in the group. That role
 * decides what the long-click options, the add-participants button and the exit button do. Each
 * action is a GET request whose success callback updates memberList and the adapter bound to it,
 * or closes the activity; progressDialog is recreated on each resume and dismissed by those
 * callbacks.
 */
package com.welrotix.socialapp.main_package.timeline.chat.group;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.database.ChatDatabaseHelper;
import app.chat.data.model.ChatRoom;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.emoji.EmojiconTextView;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.main_package.timeline.chat.PersonalizeChatroom;
import com.welrotix.socialapp.main_package.timeline.adapter.GroupDetailAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.widget.FitWidthImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailFragment extends Fragment implements View.OnClickListener, GroupDetailAdapter.PersonLongClickListener {

	private Context mContext;
	/**
	 * The current user's id, read from saved preferences when the fragment is constructed; it is
	 * compared with member uids throughout.
	 */
	private String myUserId = AppController.getInstance().getPrefManager().getUser().getId();
	private GroupDetailAdapter mAdapter;
	/**
	 * The current user's role in this group. It stays "user" until loadMembers finds the user's
	 * own row, and it is compared case-insensitively with "Admin" and "User".
	 */
	private String memberType = "user";
	/**
	 * Members in server order; the adapter, openAddParticipants and the exit logic all read this
	 * one list.
	 */
	private ArrayList<ChatRoom> memberList = new ArrayList<>();
	private EmojiconTextView groupName;
	private FitWidthImageView groupIcon;
	ProgressDialog progressDialog;

	@Override
	public void onItemLongClick(final ChatRoom ct) {
		// Options are offered only when the current user is an admin and the pressed member is
		// neither that user nor an admin; in every other case a long click does nothing.
		if ((memberType.equalsIgnoreCase("Admin")) &&
				(!ct.getUid().equals(myUserId)) &&
				(!ct.getUserType().equals("Admin"))) {
			final CharSequence options[] = new CharSequence[] {
					"Remove " + ct.getNumber() + "( " + ct.getName() + " )",
					"Make group admin", "Cancel" };

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Options ");
			builder.setItems(options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The choice is identified by comparing its label with the one built
							// above, so both strings must stay identical.
							if (options[which].equals("Remove " + ct.getNumber() + "( " + ct.getName() + " )")) {
								removeMember(ClientHolder.client.getUid(), ct.getUid());
							} else if (options[which].equals("Make group admin")) {
								// The promoted member is sent as "uid,2" in the userasAdmin
								// parameter.
								String member = ct.getUid()+",2";
								makeGroupAdmin(ClientHolder.client.getUid(), member);
							} else if (!options[which].equals("Cancel")) {
								return;
							}
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case  R.id.back_detail:
				// Goes through the activity's back handling, which pops a stacked fragment or
				// finishes.
				getActivity().onBackPressed();
				break;

			case R.id.group_edit:
				Intent imageIntent = new Intent(getActivity(),
						PersonalizeChatroom.class);
				// onResume re-reads the group image and name from ClientHolder.client when this
				// screen comes back into view.
				imageIntent.putExtra("groupCustomization", "groupCustomization");
				startActivity(imageIntent);
				break;

			case R.id.add_participants:
				// Only admins may open the picker; for other users the click is ignored.
				if (memberType.equalsIgnoreCase("Admin")) {
					openAddParticipants();
				}
				break;

			case R.id.exit_layout:
				if (memberType.equalsIgnoreCase("User")) {
					exitGroup();
				} else if (memberType.equalsIgnoreCase("Admin")) {
					// An admin's exit depends on where the user's own entry sits in memberList. At
					// index 0 the whole group is deleted; at any later index the user's uid is
					// sent with ",Admin" to makeGroupAdmin. For members [u1, u5] and myUserId u5,
					// the request carries "u5,Admin".
					int memberCount = memberList.size();
					if (memberCount > 0) {
						for (int i = 0;i < memberCount; i++) {
							if (memberList.get(i).getUid().equals(myUserId)){
								if (memberList.get(i).getUserType().equalsIgnoreCase("Admin") &&
										i > 0) {
									String member = memberList.get(i).getUid()+",Admin";
									makeGroupAdmin(ClientHolder.client.getUid(), member);
								} else if (memberList.get(i).getUserType().equalsIgnoreCase("Admin") &&
										i == 0) {
									deleteGroup(ClientHolder.client.getUid());
								}
							}
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_group_detail,
				container, false);
		mContext = container.getContext();
		((AppCompatActivity) getActivity())
				.getSupportActionBar().hide();
		ImageView back = (ImageView) v.findViewById(R.id.back_detail);
		back.setOnClickListener(this);

		groupName = (EmojiconTextView) v.findViewById(R.id.group_name);
		groupIcon = (FitWidthImageView) v.findViewById(R.id.group_image);
		TextView createdBy = (TextView) v.findViewById(R.id.created_by);
		FloatingActionButton editImage = (FloatingActionButton) v
				.findViewById(R.id.group_edit);
		editImage.setOnClickListener(this);
		LinearLayout addParticipants = (LinearLayout) v
				.findViewById(R.id.add_participants);
		addParticipants.setOnClickListener(this);
		LinearLayout exitGroup = (LinearLayout) v
				.findViewById(R.id.exit_layout);
		exitGroup.setOnClickListener(this);
		Switch muteNotification = (Switch) v
				.findViewById(R.id.switch_muteNotification);
		muteNotification.setOnClickListener(this);

		RecyclerView contactList = (RecyclerView) v
				.findViewById(R.id.group_contacts);
		// The adapter is bound to memberList itself; loadMembers refills that same list.
		mAdapter = new GroupDetailAdapter(mContext, memberList, this);
		contactList.setLayoutManager(new LinearLayoutManager(mContext));
		contactList.setHasFixedSize(true);
		contactList.setAdapter(mAdapter);
		// The creator and creation time come from the open group, and the time is formatted by
		// FcmIntentService.formatMessageTime.
		createdBy.setText("Created by " + ClientHolder.client.getCreatedBy() +
				"  " + FcmIntentService.formatMessageTime(ClientHolder.client.getCreatedTime()));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The image and name are set on each resume from ClientHolder.client, with the image path
		// appended to the server's base address.
		ImageUtils.loadImage(mContext, "https://chat.example/fcm/fcm_chat/v1/" +
				ClientHolder.client.getImage(),groupIcon);
		groupName.setText(ClientHolder.client.getName());
		// The dialog is created on every resume, because the request callbacks call dismiss on it.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("Refreshing list...");
		progressDialog.setCancelable(false);
		// When offline, no request is made and the list keeps whatever it last held.
		if (ConnectivityReceiver.isNetworkConnected()) {
			loadMembers(ClientHolder.client.getUid(), myUserId);
		}
	}

	private void openAddParticipants() {
		// memberList is passed as a Serializable so AddParticipantsFragment can mark the rows
		// already in the group. The keys match the ones it reads in onCreate.
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("memberlist", memberList);
		mBundle.putString("groupId", ClientHolder.client.getUid());
		mBundle.putString("myuserID",myUserId);
		Fragment mFragment = new AddParticipantsFragment();
		mFragment.setArguments(mBundle);
		android.app.FragmentManager manager = getFragmentManager();
		android.app.FragmentTransaction transaction = manager
				.beginTransaction();
		transaction.replace(R.id.newgroup_container, mFragment);
		// The transaction is added to the back stack, so NewGroup_Activity.onBackPressed pops back
		// to these details instead of finishing.
		transaction.addToBackStack("GroupDetailFragment");
		transaction.commit();
	}

	/**
	 * Sends the member string as userasAdmin, along with the group id, chat room id and user id.
	 * On success the dialog is dismissed, the host activity finished and a toast shown. A network
	 * error dismisses the dialog and is logged; an "error" flag of true or unparsable JSON is only
	 * logged.
	 */
	private void makeGroupAdmin(final String g_id,final String userasAdmin){
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				"https://chat.example/fcm/fcm_chat/v1/add_participants_asadmin?groupid="+g_id+
						"&userasAdmin="+userasAdmin+"&chatroomid="+ ClientHolder.client.getChatRoomId()+"&userId="+myUserId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean error = json.getBoolean("error");
							if (!error) {
								progressDialog.dismiss();
								getActivity().finish();
								Toast.makeText(mContext,"Added successfully",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("GroupDetailFragment", "json parsing error: " + e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						NetworkResponse networkResponse = error.networkResponse;
						Log.e("GroupDetailFragment", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
					}
				});
		AppController.getInstance().addToRequestQueue(strRequest);
	}

	/**
	 * Deletes the group by its id alone. On success the dialog is dismissed and a toast shown,
	 * while the screen stays open; failures are handled as in makeGroupAdmin.
	 */
	private void deleteGroup(String g_id) {
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				"https://chat.example/fcm/fcm_chat/v1/delete_group?g_id="+g_id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean error = json.getBoolean("error");
							if (!error) {
								progressDialog.dismiss();
								Toast.makeText(mContext,"Removed successfully",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("GroupDetailFragment", "json parsing error: " + e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						NetworkResponse networkResponse = error.networkResponse;
						Log.e("GroupDetailFragment", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
					}
				});
		AppController.getInstance().addToRequestQueue(strRequest);
	}

	/**
	 * The service is started at once with key "unsubscribe" and topic "aicictopic_" plus the chat
	 * room id; it does not wait for the server's removal response.
	 */
	private void exitGroup() {
		if (myUserId != null) {
			removeMember(ClientHolder.client.getUid(), myUserId);
			Intent intent = new Intent(mContext, FcmIntentService.class);
			intent.putExtra("key", "unsubscribe");
			intent.putExtra("topic", "aicictopic_"+ClientHolder.client.getChatRoomId());
			mContext.startService(intent);
		}
	}

	/**
	 * Fetches all members, passing the user's own id, and rebuilds memberList from the "users"
	 * array. The server sends that array as a string inside "result", so it is parsed a second
	 * time.
	 */
	private void loadMembers(final String g_id, final String myUId){
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				"https://chat.example/fcm/fcm_chat/v1/get_groupAllUserDetail?g_id="+g_id+"&myUserID="+myUId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean error = json.getBoolean("error");
							if (!error) {
								progressDialog.dismiss();
								JSONObject result = json.getJSONObject("result");
								JSONArray jsonarray = new JSONArray(result.getString("users"));
								// Clearing here, after the error check, keeps the old list when
								// the response reports an error.
								memberList.clear();

								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject obj = (JSONObject) jsonarray.get(i);
									ChatRoom ct = new ChatRoom();
									ct.setUid(obj.getString("uid"));
									// The current user's own row sets memberType, which gates the
									// admin actions.
									if (myUserId.equals(obj.getString("uid"))) {
										memberType = obj.getString("user_type");
									}
									ct.setUserType(obj.getString("user_type"));
									ct.setNumber(obj.getString("mobile"));
									ct.setProfileStatus(obj.getString("profile_status"));
									ct.setProfileViewStatus(obj.getString("profile_view_status"));
									ct.setImage(obj.getString("photo"));
									ct.setName(obj.getString("name"));
									// These values are placeholders for members with no local
									// contact row; a matching row below replaces them, along with
									// the name and image.
									ct.setPersonalize("No");
									ct.setPersonalizeData("No,No");
									ct.setChatRoomId("No");

									// The local contact database is looked up by uid and mobile
									// number. When a row is found, its saved name, picture and
									// chat settings take the place of the server's values.
									ChatDatabaseHelper db= new ChatDatabaseHelper(mContext);
									Cursor dbCursor = db.getContactQuery(obj.getString("uid"),
											obj.getString("mobile"));
									if (dbCursor.getCount()>0) {
										dbCursor.moveToFirst();
										ct.setName(dbCursor
												.getString(dbCursor
														.getColumnIndex("_name")));
										ct.setImage(dbCursor.getString(dbCursor
												.getColumnIndex("_image")));
										ct.setPersonalize(dbCursor.getString(dbCursor
												.getColumnIndex("_personalize")));
										ct.setPersonalizeData(dbCursor.getString(dbCursor
												.getColumnIndex("_personalizedata")));
										ct.setChatRoomId(dbCursor.getString(dbCursor
												.getColumnIndex("_chatrid")));
									}
									dbCursor.close();
									memberList.add(ct);
									// The adapter is refreshed after each member. A missing key in
									// any entry throws JSONException and ends the loop, leaving
									// the members added so far in the list.
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							Log.e("GroupDetailFragment", "json parsing error: " + e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						NetworkResponse networkResponse = error.networkResponse;
						Log.e("GroupDetailFragment", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
					}
				});
		AppController.getInstance().addToRequestQueue(strRequest);
	}

	/**
	 * Removes user_id from group g_id. It is used both to remove another member and, through
	 * exitGroup, when the current user leaves. On success the first memberList entry with that uid
	 * is removed and the adapter refreshed.
	 */
	private void removeMember(final String g_id, final String user_id){
		StringRequest strRequest = new StringRequest(Request.Method.GET,
				"https://chat.example/fcm/fcm_chat/v1/remove_user?g_id="+g_id+
						"&userID="+user_id+"&chatroomid="+ ClientHolder.client.getChatRoomId()+"&userId="+myUserId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean error = json.getBoolean("error");
							if (!error) {
								progressDialog.dismiss();
								int memberCount = memberList.size();
								for (int i = 0;i < memberCount; i++) {
									if (user_id.equals(memberList.get(i).getUid())){
										memberList.remove(i);
										mAdapter.notifyDataSetChanged();
										break;
									}
								}
								Toast.makeText(mContext,"Removed successfully",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("GroupDetailFragment", "json parsing error: " + e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						NetworkResponse networkResponse = error.networkResponse;
						Log.e("GroupDetailFragment", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
					}
				});
		AppController.getInstance().addToRequestQueue(strRequest);
	}
}
