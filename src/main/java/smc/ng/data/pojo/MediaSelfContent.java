/*
 * Serializable self-media content item. It carries type and status codes, text fields, creator and
 * category ids, like and comment counts, and two flags: one for whether the like state was fetched
 * and one for whether the item is liked. dpFileSize holds a width*height string that
 * getDpFileHeight and getDpFileScale parse again on each call.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * 自媒体内容
 */
public class MediaSelfContent implements Serializable {
    private int id;
    private int type;//1视频 2音频 3专辑 1111文章 1112图文 1113链接
    private int status;//1上线 2待上线 3待审核 4审核不通过 5下线 6转码失败
    private String name;
    private String albumname;
    private String description;
    private String imgpath;
    private String visitPath;
    private String dpFileSize;//宽*高
    private String createTime;
    private String userName;
    private String userImg;
    private String autoName;
    private int creator;//作者id
    private int category;//分类
    private String tags;
    private int upCount;//点赞数
    private int commonCount;//评论数
    private boolean query;//是否已查询点赞
    private boolean praise;//是否已点赞

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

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

    public String getVisitPath() {
        return visitPath;
    }

    public String getDpFileSize() {
        return dpFileSize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getAutoName() {
        return autoName;
    }

    public int getCreator() {
        return creator;
    }

    public int getCategory() {
        return category;
    }

    public String getTags() {
        return tags;
    }

    public int getUpCount() {
        return upCount;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public boolean isQuery() {
        return query;
    }

    public boolean isPraise() {
        return praise;
    }

    //dpFileSize 格式为 宽*高
    //图片的高度
    public int getDpFileHeight() {
        // Splits on a literal asterisk, which is escaped because split takes a regex; dpFileSize
        // must be non-null, and a non-numeric height part throws NumberFormatException.
        String[] strs = dpFileSize.split("\\*");
        // Needs both parts: "720*1280" gives 1280, while "720" or "720*" (split drops the trailing
        // empty piece) gives 0.
        return strs.length >= 2 ? Integer.parseInt(strs[1]) : 0;
    }

    //图片的高宽比
    public double getDpFileScale() {
        String[] strs = dpFileSize.split("\\*");
        // Divides height by width as doubles, so "720*1280" gives 1280/720 ≈ 1.78; a zero width
        // yields Infinity or NaN instead of an exception, and fewer than two parts gives 0.
        return strs.length >= 2 ? Double.parseDouble(strs[1]) / Double.parseDouble(strs[0]) : 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setVisitPath(String visitPath) {
        this.visitPath = visitPath;
    }

    public void setDpFileSize(String dpFileSize) {
        this.dpFileSize = dpFileSize;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public void setAutoName(String autoName) {
        this.autoName = autoName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

}
