/*
 * Notice that someone replied to the user's comment: replier name, reply text, the user's original
 * comment in myContent, creation time as a long, and the media's name and image.
 */
package smc.ng.data.pojo;

/**
 * 回复我的消息
 */
public class MessageReplyInfo {
    private String userName;
    private String content;
    private String myContent;//我的评论
    private long createTime;
    private String mediaName;
    private String mediaImg;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getMyContent() {
        return myContent;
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
