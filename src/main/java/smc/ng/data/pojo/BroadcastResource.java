/*
 * Read-only playable stream for a live channel; resType tells live from time-shift by the codes
 * noted on the field, alongside operator, quality name, URL and stream protocol.
 */
package smc.ng.data.pojo;

/**
 * 直播频道的播放资源
 */
public class BroadcastResource {
    private int resType;//1直播 2时移
    private int operator;
    private String resName;//清晰度名称
    private String resUrl;
    private int streamProtocol;

    public int getResType() {
        return resType;
    }

    public int getOperator() {
        return operator;
    }

    public String getResName() {
        return resName;
    }

    public String getResUrl() {
        return resUrl;
    }

    public int getStreamProtocol() {
        return streamProtocol;
    }

}
