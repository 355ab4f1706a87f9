package app.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list, with its page number, the page count and the item count.
 */
public class PageResult<T> implements Serializable {
    /**
     * Holds only this page's items; total counts items on all pages.
     */
    public List<T> list;
    public int curr_page;
    public int total_page;
    public int total;
}
