/*
 * Read-only album detail holder; with no setters or constructor arguments, its fields keep Java
 * defaults (null strings, zero play count) unless filled from outside this class's methods.
 */
package smc.ng.data.pojo;

/**
 * 专辑详情
 */
public class AlbumInfo {
    private String albumname;
    private String cover;
    private String description;
    private String sourceurl;
    private int playcount;
    private String artist;

    public String getAlbumname() {
        return albumname;
    }

    public String getCover() {
        return cover;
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

    public String getArtist() {
        return artist;
    }

}
