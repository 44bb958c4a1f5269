/*
 * System notice with a title, content and a send time kept as a string, all read-only.
 */
package smc.ng.data.pojo;

/**
 * 系统消息
 */
public class MessageSystemInfo {
    private String title;
    private String content;
    private String sendtime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendtime() {
        return sendtime;
    }

}
