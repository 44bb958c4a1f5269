/*
 * Read-only audio detail holder; name, cover, source URL and play count stay null or zero unless
 * filled from outside its methods.
 */
package smc.ng.data.pojo;

/**
 * 音频详情
 */
public class AudioInfo {
    private String name;
    private String cover;
    private String sourceurl;
    private int playcount;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public int getPlaycount() {
        return playcount;
    }

}
