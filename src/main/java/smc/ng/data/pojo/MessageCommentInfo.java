/*
 * Notice that someone commented: commenter name, comment text, creation time as a long, and the
 * commented media's name and image, all read-only.
 */
package smc.ng.data.pojo;

/**
 * 评论我的消息
 */
public class MessageCommentInfo {
    private String userName;
    private String content;
    private long createTime;
    private String mediaName;
    private String mediaImg;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaImg() {
        return mediaImg;
    }

}
