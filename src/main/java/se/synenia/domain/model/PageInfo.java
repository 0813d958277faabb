package se.synenia.domain.model;

public class PageInfo {
    private final Page page;
    private final int position;

    public PageInfo(Page page, int position) {
        this.page = page;
        this.position = position;
    }

    public Page getPage() {
        return page;
    }

    /**
     * The page's index in the list it came from.
     */
    public int getPosition() {
        return position;
    }
}
