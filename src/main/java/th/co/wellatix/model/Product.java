/*
 * Realm-stored catalog product keyed by id. Gson maps thumbnail_url and image_url onto the two
 * image fields. The category string places a product in one of the three groups named by the
 * constants.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Product extends RealmObject {

    /**
     * Expected values of the category field. A product whose category holds any other text, or
     * null, belongs to none of these groups.
     */
    public static final String CATEGORY_RECOMMENDED = "recommended";
    public static final String CATEGORY_NEW = "new";
    public static final String CATEGORY_EXCLUSIVE = "exclusive";

    /**
     * Field name for Realm queries by category; it must stay equal to the field's declared name,
     * since Realm looks fields up by this string.
     */
    public static final String FIELD_CATEGORY = "category";

    /**
     * Primary key, so each id may appear only once among stored products.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private String category;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Price is kept as a double, so values such as 0.1 are not stored exactly.
     */
    private double price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
