/*
 * Plain holder for one SearchResultEntity, null until setSearchResultEntity stores it, and
 * returned as is by the getter.
 */
package com.cyroto.shiqi.forum.answer.model;

import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;

public class SearchResultModel {
    private SearchResultEntity searchResultEntity;

    public SearchResultEntity getSearchResultEntity() {
        return searchResultEntity;
    }

    public void setSearchResultEntity(SearchResultEntity searchResultEntity) {
        this.searchResultEntity = searchResultEntity;
    }
}
