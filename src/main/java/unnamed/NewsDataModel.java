/*
 * Mutable holder for one news item: text fields, a raw map of extras and a raw list of tags, each
 * null until set. Accessors only read or assign fields, with no checks or conversions. Author,
 * category, language, thumbnail URL and country have setters but no getters in this class, so they
 * can be written here but not read back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public class NewsDataModel
{

    private String title;
    private String description;
    private String sourceLink;
    private String sourceName;
    /**
     * Kept as a string and never parsed here; its format is whatever the caller sets.
     */
    private String publishedDate;
    private String imageUrl;
    private String articleUrl;
    private String topicId;

    private String category;
    private String author;
    private String summary;
    private String language;
    /**
     * Raw Map, so neither key nor value types are checked.
     */
    private Map extras;
    private ArrayList tags;
    private String country;
    private String thumbnailUrl;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTopicId()
    {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns the stored map itself, so a caller's changes show up in this model.
     */
    public Map getExtras() {
        return extras;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public ArrayList getTags() {
        return tags;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are seen through getTags.
     */
    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
