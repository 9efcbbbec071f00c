/*
 * Data of a search event: only the query text the user searched for.
 */
package com.dorvarix.model;

public class S4MSearchDataObject extends S4MDataObject {

    private String searchQuery;

    public String getSearchQuery() { return searchQuery; }
    public void setSearchQuery(String searchQuery) { this.searchQuery = searchQuery; }
}
