package com.cylerio.updates;

/**
 * One category, as CategoriesTask reads it. CategoryAdapter hands on {id, thumbnail, name,
 * identifier}.
 */
public class Category {
    private String id;
    private String image;
    private String name;
    private String thumbnail;
    private String identifier;

    /**
     * All six parameters are Strings, so arguments given in the wrong order still compile. Callers
     * must keep to this order.
     */
    public Category(String id, String image, String name, String fullName, String thumbnail, String identifier) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.thumbnail = thumbnail;
        this.identifier = identifier;
    }

    /**
     * The image is separate from the thumbnail, which the category's posts screen shows above its
     * posts.
     */
    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    // The table key of this category's sub-categories
    public String getId() {
        return id;
    }

    // The thumbnail shown above the category's posts
    public String getThumbnail() {
        return thumbnail;
    }

    // The data key of the category's posts, "db/tb"
    public String getIdentifier() {
        return identifier;
    }
}
