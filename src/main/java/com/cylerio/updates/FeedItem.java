package com.cylerio.updates;

/**
 * One post of a feed, as FeedTask reads it. Its readers call the getters a() to i().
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
    public String a() {
        return categoryIdentifier;
    }

    public String b() {
        return categoryImage;
    }

    public String c() {
        return categoryName;
    }

    public String d() {
        return thumbnail;
    }

    public String e() {
        return date;
    }

    public String f() {
        return description;
    }

    public String g() {
        return descriptionImage;
    }

    public String h() {
        return title;
    }

    public String i() {
        return videoId;
    }
}
