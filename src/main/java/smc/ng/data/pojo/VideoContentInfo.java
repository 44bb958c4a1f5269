/*
 * Read-only video detail: name, description, playable source URL, play count and actor, left at
 * defaults unless filled from outside these methods.
 */
package smc.ng.data.pojo;

/**
 * 视频详情
 */
public class VideoContentInfo {
    private String name;
    private String description;
    private String sourceurl;
    private int playcount;
    private String actor;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public int getPlaycount() {
        return playcount;
    }

    public String getActor() {
        return actor;
    }

}
