/*
 * Favorite record that links a user, a third-party user id, a section and a content item, and
 * carries a display name, description and image.
 */
package smc.ng.data.pojo;

/**
 * 收藏
 */
public class FavoriteInfo {
    private int id;//收藏id
    private int userId;
    private int userthirdId;
    private int sectionId;
    private int contentId;
    private int contentType;
    private String contentName;
    private String description;
    private String contentImg;

    /**
     * Leaves every field at its default, so the favorite id and all other ids are 0 and the text
     * fields are null until filled.
     */
    public FavoriteInfo() {
    }

    /**
     * Builds a favorite that is ready to save; the favorite id is not a parameter and stays 0
     * until setId assigns it.
     */
    public FavoriteInfo(int userId, int userthirdId, int sectionId, int contentId, int contentType, String contentName, String description, String contentImg) {
        this.userId = userId;
        this.userthirdId = userthirdId;
        this.sectionId = sectionId;
        this.contentId = contentId;
        this.contentType = contentType;
        this.contentName = contentName;
        this.description = description;
        this.contentImg = contentImg;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserthirdId() {
        return userthirdId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentImg() {
        return contentImg;
    }

    /**
     * Only writer of id, so a record made by the full constructor reports id 0 until this is
     * called.
     */
    public void setId(int id) {
        this.id = id;
    }

}
