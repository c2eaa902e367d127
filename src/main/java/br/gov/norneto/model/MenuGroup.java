package br.gov.norneto.model;

/**
 * A group of the side menu: its title and its icon's drawable id.
 */
public class MenuGroup {

    private final String title;
    private final int icon;

    public MenuGroup(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
