/*
 * Describes one picture attached to a self-media video: file ids and names, a size string,
 * resolution, usage code, image text fields, access paths, the video id and status. String setters
 * trim and pass null through. Three helpers parse dpfilesize, expected as width*height, into
 * width, height and the height-to-width ratio. Each helper returns 0 when the string has fewer
 * than two parts.
 */
package smc.ng.data.pojo;

/**
 * 自媒体视频图片信息
 */
public class MediaSelfVideoPicture {
    private Integer id;

    private String dpfileid;

    private String dpfilename;

    private String dpfilesize;

    private String dpresolution;

    private Integer dpusagecode;//图片类型

    private String dpusagedesc;

    private String imagedesc;

    private String imagename;

    private String imagetype;

    private String portolvisitpath;

    private String visitpath;

    private Integer videoid;

    private Integer status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDpfileid() {
        return dpfileid;
    }

    public void setDpfileid(String dpfileid) {
        this.dpfileid = dpfileid == null ? null : dpfileid.trim();
    }

    public String getDpfilename() {
        return dpfilename;
    }

    public void setDpfilename(String dpfilename) {
        this.dpfilename = dpfilename == null ? null : dpfilename.trim();
    }

    public String getDpfilesize() {
        return dpfilesize;
    }

    //dpfilesize 格式为 宽*高
    //图片的宽度
    public int getDpFileWidth() {
        // Splits on a literal asterisk, escaped because split takes a regex. "1920*1080" gives
        // parts [1920, 1080] and width 1920, while "1920" gives one part and returns 0. dpfilesize
        // must be set first and its first part must be an integer, or split or parseInt throws.
        String[] strs = dpfilesize.split("\\*");
        return strs.length >= 2 ? Integer.parseInt(strs[0]) : 0;
    }

    //图片的高度
    public int getDpFileHeight() {
        // Uses the same split as the width, so "1920*1080" yields 1080. Parts after the second, as
        // in "1*2*3", are ignored.
        String[] strs = dpfilesize.split("\\*");
        return strs.length >= 2 ? Integer.parseInt(strs[1]) : 0;
    }

    //图片的高宽比
    public double getDpFileScale() {
        // Divides height by width in double: "1920*1080" gives 1080 / 1920 = 0.5625. A width of 0
        // yields Infinity, or NaN for "0*0", instead of an exception.
        String[] strs = dpfilesize.split("\\*");
        return strs.length >= 2 ? Double.parseDouble(strs[1]) / Double.parseDouble(strs[0]) : 0;
    }

    public void setDpfilesize(String dpfilesize) {
        // Trimming here lets a value like " 640*480 " still split into "640" and "480", which
        // parse.
        this.dpfilesize = dpfilesize == null ? null : dpfilesize.trim();
    }

    public String getDpresolution() {
        return dpresolution;
    }

    public void setDpresolution(String dpresolution) {
        this.dpresolution = dpresolution == null ? null : dpresolution.trim();
    }

    public Integer getDpusagecode() {
        return dpusagecode;
    }

    public void setDpusagecode(Integer dpusagecode) {
        this.dpusagecode = dpusagecode;
    }

    public String getDpusagedesc() {
        return dpusagedesc;
    }

    public void setDpusagedesc(String dpusagedesc) {
        this.dpusagedesc = dpusagedesc == null ? null : dpusagedesc.trim();
    }

    public String getImagedesc() {
        return imagedesc;
    }

    public void setImagedesc(String imagedesc) {
        this.imagedesc = imagedesc == null ? null : imagedesc.trim();
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename == null ? null : imagename.trim();
    }

    public String getImagetype() {
        return imagetype;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype == null ? null : imagetype.trim();
    }

    public String getPortolvisitpath() {
        return portolvisitpath;
    }

    public void setPortolvisitpath(String portolvisitpath) {
        this.portolvisitpath = portolvisitpath == null ? null : portolvisitpath.trim();
    }

    public String getVisitpath() {
        return visitpath;
    }

    public void setVisitpath(String visitpath) {
        this.visitpath = visitpath == null ? null : visitpath.trim();
    }

    public Integer getVideoid() {
        return videoid;
    }

    public void setVideoid(Integer videoid) {
        this.videoid = videoid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
