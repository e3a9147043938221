/*
 * Holds one feed post as plain read-only data: the constructor fills the private fields and each
 * getter hands one back unchanged, with no setters, so a built item never changes.
 */
package com.cylerio.updates;

/**
 * One post of a feed, as FeedTask reads it.
 */
public class FeedItem {
    private String categoryImage;
    private String categoryName;
    private String thumbnail;
    private String date;
    private String title;
    private String description;
    private String descriptionImage;
    private String categoryIdentifier;
    private String videoId;

    public FeedItem(int id, String categoryImage, String categoryName, String thumbnail, String date, String title,
                    String description, String descriptionImage, String categoryIdentifier, String videoId) {
        this.categoryImage = categoryImage;
        this.categoryName = categoryName;
        this.thumbnail = thumbnail;
        this.date = date;
        this.title = title;
        this.description = description;
        this.descriptionImage = descriptionImage;
        this.categoryIdentifier = categoryIdentifier;
        this.videoId = videoId;
    }

    // The category's data key, "db/tb"
    public String getCategoryIdentifier() {
        return categoryIdentifier;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Per FeedTaskTest this reads as two parts joined by "  -  ", the second a time-ago phrase
     * such as "5 Hours ago", or "No Time " when the post came without a date.
     */
    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionImage() {
        return descriptionImage;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The id that YouTubeActivity plays, such as "video02" in PostScreensTest.
     */
    public String getVideoId() {
        return videoId;
    }
}
