package com.cylerio.updates;

/**
 * One category, as CategoriesTask reads it. CategoryAdapter hands on {key, label, name, detail}.
 */
public class Category {
    private String id;
    private String image;
    private String name;
    private String thumbnail;
    private String identifier;

    public Category(String id, String image, String name, String fullName, String thumbnail, String identifier) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.thumbnail = thumbnail;
        this.identifier = identifier;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    // The table key of this category's sub-categories
    public String getKey() {
        return id;
    }

    // The thumbnail shown above the category's posts
    public String getLabel() {
        return thumbnail;
    }

    // The data key of the category's posts, "db/tb"
    public String getDetail() {
        return identifier;
    }
}
