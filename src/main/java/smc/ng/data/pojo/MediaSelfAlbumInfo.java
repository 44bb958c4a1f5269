/*
 * Read-only self-media album detail: display name, album name, description, image path and the
 * owning user's id, left at defaults unless filled outside these methods.
 */
package smc.ng.data.pojo;

/**
 * 自媒体专辑详情
 */
public class MediaSelfAlbumInfo {
    private String name;
    private String albumname;
    private String description;
    private String imgpath;
    private int userId;

    public String getName() {
        return name;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getDescription() {
        return description;
    }

    public String getImgpath() {
        return imgpath;
    }

    public int getUserId() {
        return userId;
    }

}
