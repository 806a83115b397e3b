/*
 * Realm-stored promotion keyed by id, holding a title, thumbnail and full image URLs, and an HTML
 * body. Gson maps the snake_case keys thumbnail_url, image_url and html_content onto the camelCase
 * fields.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Promotion extends RealmObject {

    /**
     * Primary key: each id appears at most once in the Realm.
     */
    @PrimaryKey
    private int id;
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Holds raw HTML markup as the server sends it, not plain text, so it needs an HTML-capable
     * view to display.
     */
    @SerializedName("html_content")
    private String htmlContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
