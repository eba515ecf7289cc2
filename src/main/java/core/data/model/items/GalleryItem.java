/*
 * Holds one device-gallery image for a picker: its numeric id, name, file path, and whether the
 * user has selected it, which starts as false.
 */
package core.data.model.items;

/**
 * An image from the device gallery.
 */
public class GalleryItem {

    private int id;
    private String name;
    private String path;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
