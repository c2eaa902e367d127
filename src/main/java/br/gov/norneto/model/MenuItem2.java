package br.gov.norneto.model;

/**
 * A group of the side menu: its title and its icon's drawable id.
 */
public class MenuItem2 {

    private final String title;
    private final int icon;

    public MenuItem2(String title, int icon) {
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
