/*
 * Notice of a new subscriber: name, avatar and creation time as a long, all read-only.
 */
package smc.ng.data.pojo;

/**
 * 订阅我的消息
 */
public class MessageSubscribeInfo {
    private String userName;
    private String headImg;
    private long createTime;

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getCreateTime() {
        return createTime;
    }

}
