package app.base.ui;

import java.util.List;

/**
 * What the home list reports to its screen, and the rows it shows.
 */
public interface HomeCallback {

    /** Called with the trimmed query when the user searches, and with null when the box is cleared. */
    void onSearch(String query);

    /**
     * One row of the home list. The type "_HEADER", "_GROUP" or "_SEARCH" makes it that kind of
     * row; any other type (e.g. the module kind) is a regular item.
     */
    class HomeItem {
        public String type;
        /** The module or feed the row stands for; 0 for the other rows. */
        public long id;
        public String title;
        public String subtitle;
        public String badgeText;
        public boolean selected;
        public List<String> imageUrls;

        public HomeItem(String type, long id, String title) {
            this.type = type;
            this.id = id;
            this.title = title;
        }
    }
}
