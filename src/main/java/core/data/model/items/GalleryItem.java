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
