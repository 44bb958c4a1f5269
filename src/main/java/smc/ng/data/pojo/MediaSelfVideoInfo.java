/*
 * Read-only self-media video detail: id, name, description, playable source URL, author id, play
 * count, actor and creation time as a string, all left at defaults unless filled from outside
 * these methods.
 */
package smc.ng.data.pojo;

/**
 * 自媒体视频详情
 */
public class MediaSelfVideoInfo {
    private int id;
    private String name;
    private String description;
    private String sourceurl;
    private int creator;//作者id
    private int playcount;
    private String actor;
    private String createtime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public int getCreator() {
        return creator;
    }

    public int getPlaycount() {
        return playcount;
    }

    public String getActor() {
        return actor;
    }

    public String getCreatetime() {
        return createtime;
    }

}
