/*
 * Result of resolving a shared link to a video: ok flag, name, playable source URL, original page
 * URL and cover, all read-only.
 */
package smc.ng.data.pojo;

/**
 * 解析分享链接得到的视频
 */
public class ShareVideoInfo {
    private boolean ok;
    private String name;
    private String sourceUrl;//视频播放地址
    private String ownerUrl;//原网页地址
    private String cover;

    public boolean isOk() {
        return ok;
    }

    public String getName() {
        return name;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getOwnerUrl() {
        return ownerUrl;
    }

    public String getCover() {
        return cover;
    }

}
