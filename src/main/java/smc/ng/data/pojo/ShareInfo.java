/*
 * Share payload with a name, description and poster, plus a URL that setUrl builds from the
 * content identifiers instead of taking it as text.
 */
package smc.ng.data.pojo;

import smc.ng.data.Public;

/**
 * 分享
 */
public class ShareInfo {
    private String name;
    private String description;
    private String poster;
    private String url;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPoster() {
        return poster;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 生成节目的分享地址
     */
    public void setUrl(int contentType, int contentId, int sectionId) {
        // Appends the three ids as query parameters to the share endpoint returned by
        // Public._getUrl; for example, type 1, content 25 and section 3 give
        // ...share.to?contentType=1&contentId=25&sectionId=3.
        this.url = Public._getUrl("/topic-service/section/share.to") + "?contentType=" + contentType + "&contentId=" + contentId + "&sectionId=" + sectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

}
