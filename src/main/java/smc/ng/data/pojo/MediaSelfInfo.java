/*
 * Holds a self-media user's profile: name, head image, verified name, description, and counts of
 * followers and of each kind of content. It is Serializable, so it can be passed in Intent extras
 * or bundles. Only the follow flag and the four per-type counts have setters, so other code can
 * change just those on an object it already holds. The remaining fields have no setters in this
 * class.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * 自媒体用户信息
 */
public class MediaSelfInfo implements Serializable {
    private int id;
    private String name;
    private String headImg;
    private String authName;//认证名称
    private String description;
    private int followCount;//订阅数
    /**
     * Per the field note, 1 means subscribed; setIsFollow lets this flag change on the held object
     * after a subscribe or unsubscribe.
     */
    private int isFollow;//1已订阅
    /**
     * A total count, kept apart from the per-type counts; unlike them, it has no setter.
     */
    private int contentCount;
    private int mediaCount;//视频数
    private int audioCount;//音频数
    private int albumCount;//专辑数
    private int imgAndTextCount;//图文数

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getAuthName() {
        return authName;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getContentCount() {
        return contentCount;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getImgAndTextCount() {
        return imgAndTextCount;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setImgAndTextCount(int imgAndTextCount) {
        this.imgAndTextCount = imgAndTextCount;
    }

}
