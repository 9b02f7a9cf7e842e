/*
 * Abstract drawer row data: the icon URI and title are fixed at construction and only read back,
 * while each subclass supplies what onClick does.
 */
package co.fentavan;

/**
 * A row of the navigation drawer: an icon URI (any the image loader takes), a title, and what a
 * tap does.
 */
public abstract class NavMenuItem {
    private String icon;
    private String title;

    public NavMenuItem(String icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public abstract void onClick();
}
