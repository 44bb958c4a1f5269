/*
 * Groups one self-media video item for on-demand use: a MediaSelfVideoInfo, its
 * MediaSelfVideoMedia and MediaSelfVideoPicture lists, a horizontalPic string and the uploader's
 * UserInfo. It has the same shape as DemandInfo plus userInfo, but uses its own set of types. All
 * accessors store and return fields unchanged, and nothing links userInfo to the content. Every
 * field stays null until set.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 点播信息
 */
public class MediaSelfDemandInfo {

    private MediaSelfVideoInfo contentInfo;
    private List<MediaSelfVideoMedia> contentMediaList;
    private List<MediaSelfVideoPicture> contentPictureList;
    private String horizontalPic;
    private UserInfo userInfo;//上传人信息

    public MediaSelfVideoInfo getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(MediaSelfVideoInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public List<MediaSelfVideoMedia> getContentMediaList() {
        return contentMediaList;
    }

    public void setContentMediaList(List<MediaSelfVideoMedia> contentMediaList) {
        this.contentMediaList = contentMediaList;
    }

    public List<MediaSelfVideoPicture> getContentPictureList() {
        return contentPictureList;
    }

    public void setContentPictureList(List<MediaSelfVideoPicture> contentPictureList) {
        this.contentPictureList = contentPictureList;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    public void setHorizontalPic(String horizontalPic) {
        this.horizontalPic = horizontalPic;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
