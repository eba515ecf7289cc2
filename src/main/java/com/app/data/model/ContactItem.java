package com.app.data.model;

import android.content.Context;

/**
 * A phone contact that can be picked for an invite. The selection is kept by the item itself.
 */
public class ContactItem {

    private String name;
    private String number;
    private String image;
    private String status;
    private boolean selected;

    public ContactItem(String name, String number, String image, String status) {
        this.name = name;
        this.number = number;
        this.image = image;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    /** "not_registered" for a contact without an account. */
    public String getStatus() {
        return status;
    }

    public boolean isSelected(Context context) {
        return selected;
    }

    public void toggleSelected(Context context) {
        selected = !selected;
    }
}
