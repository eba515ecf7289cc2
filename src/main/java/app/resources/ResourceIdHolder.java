/*
 * Exposes one integer constant, set once when the class initializes.
 */
package app.resources;

public final class ResourceIdHolder {

    public static final int resourceId;

    static {
        // Set here rather than at declaration, so it is not a compile-time constant and other
        // classes read it at run time.
        resourceId = 2131820546;
    }
}
