package app.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * The backend's reply envelope: code 0 is success, msg tells why not, data is the payload, and
 * paged lists carry their page counters beside it.
 */
public class ResponseResult<T> implements Serializable {

    public int code;
    public String msg;
    public T data;
    public int curPage;
    public int totalPages;
    public int pageSize;

    public boolean isSuccess() {
        // Only code 0 counts as success; any other code, negative included, is a failure.
        return code == 0;
    }

    /**
     * Wraps a local list into a paged result, as if the backend had sent it.
     */
    public static class ResponseBuilder<T> {

        /**
         * Untyped, so withList takes a list of any element type before build picks R.
         */
        private final PageResult<Object> page = new PageResult<>();
        private int pageSize;

        @SuppressWarnings("unchecked")
        public ResponseBuilder<T> withList(List<?> list) {
            // The list itself is kept, so later changes to it show up in the result.
            page.list = (List<Object>) list;
            return this;
        }

        public ResponseBuilder<T> withCurrentPage(int currentPage) {
            page.curr_page = currentPage;
            return this;
        }

        public ResponseBuilder<T> withTotalCount(int total) {
            page.total = total;
            return this;
        }

        public ResponseBuilder<T> withPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <R> ResponseResult<PageResult<R>> build() {
            ResponseResult<PageResult<R>> result = new ResponseResult<>();
            // An unchecked cast: R must match the list's items, or reading them throws a
            // ClassCastException.
            result.data = (PageResult<R>) (PageResult<?>) page;
            // code stays 0, so every built result reports isSuccess().
            result.curPage = page.curr_page;
            result.totalPages = page.total_page;
            // Each build shares the same page object, so results built twice change together.
            result.pageSize = pageSize;
            return result;
        }
    }
}
