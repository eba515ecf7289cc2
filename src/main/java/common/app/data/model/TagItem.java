/*
 * Holds one friend entry for a share or tag picker: the id, name, photo, status, and whether the
 * entry is picked.
 */
package common.app.data.model;

/**
 * A friend a post can be shared with or tagged to.
 */
public class TagItem {

    private String userId;
    private String name;
    private String photo;
    private String status;
    private boolean selected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value stored by setPhoto.
     */
    public String getImage() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Writes the same flag as setSelected, so isSelected reflects whichever of the two was called
     * last.
     */
    public void setChecked(boolean selected) {
        this.selected = selected;
    }
}
