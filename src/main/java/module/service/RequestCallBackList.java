/*
 * Receives a whole parsed list, such as SearchService's SearchResult list.
 */
package module.service;

import java.util.List;

public interface RequestCallBackList<T> {
    public void onSuccess(List<T> response);
}
