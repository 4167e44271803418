/*
 * Gives the pages needed for count items at pageSize per page, rounded up: 25 items at 10 per page
 * give 3, and 0 items give 0.
 */
package com.bramerel.map.mapxusmap;

public class PageCounter {
    public static int pageCount(int count, int pageSize) {
        int result = count / pageSize;
        int rest = count % pageSize;
        if (result == 0 && rest != 0) {
            return 1;
        } else if (result == 0) {
            return result;
        } else {
            return rest == 0 ? result : result + 1;
        }
    }
}
