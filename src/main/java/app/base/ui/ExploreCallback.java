package app.base.ui;

/**
 * The screen that shows an explore list. The list calls nothing on it.
 */
public interface ExploreCallback {

    /** One row of the explore list; a regular item stands for a feed. */
    class ExploreItem extends HomeCallback.HomeItem {

        public ExploreItem(String type, long id, String title) {
            super(type, id, title);
        }
    }
}
