/*
 * Callback through which a contact list reports each tick or untick.
 */
package com.welrotix.socialapp.main_package.timeline.chat.group;

import app.chat.data.model.ChatRoom;

public interface ContactSelectionListener {
	 public void onContactSelectionChanged(boolean b,ChatRoom object);
}
