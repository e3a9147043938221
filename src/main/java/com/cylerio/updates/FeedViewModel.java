package com.cylerio.updates;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/*
 ViewModels survive in between configuration changes. We use this to store the feed items of a Fragment: the items
 still waiting to be shown, the items already displayed, and the sections.
 */
public class FeedViewModel extends ViewModel {

    private List<FeedItem> pendingItems;
    private List<FeedItem> displayedItems;
    private List<Category> sections;

    /**
     * All three lists start empty and non-null, so callers can read sizes before any load.
     */
    public FeedViewModel() {
        pendingItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        sections = new ArrayList<>();
    }

    public void setSections(List<Category> sectionList) {
        sections = sectionList;
    }

    /**
     * This replaces the reference rather than copying. The caller's list is then changed by
     * paging.
     */
    public void setPendingItems(List<FeedItem> pendingList) {
        pendingItems = pendingList;
    }

    public List<Category> getSections() {
        return sections;
    }

    public List<FeedItem> getDisplayedItems() {
        return displayedItems;
    }

    public List<FeedItem> getPendingItems() {
        return pendingItems;
    }
}
