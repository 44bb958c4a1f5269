/*
 * Program listed under a section: id, type code, section id, names, description, two covers,
 * creation time, author avatar, original self-media author id and name, verified name, play count,
 * and a hot flag where 1 means hot. The only writable fields are four booleans. Two record whether
 * the content image and the author avatar were loaded, and two record whether the like state was
 * queried and whether the item is liked.
 */
package smc.ng.data.pojo;

/**
 * 栏目下的节目
 */
public class SectionContentInfo {
    private int id;
    private int type;//节目类型
    private int sectionId;
    private String name;
    private String showName;
    private String description;
    private String cover;
    private String cover2;
    private String createTime;
    private String headImg;
    private int originalId;//自媒体作者id
    private String originalName;
    private String autoName;//认证名称
    private int playCount;
    private int isHot;//1为热门
    private boolean loadContentImg;
    private boolean loadHeadimg;
    private boolean query;//是否已查询点赞
    private boolean praise;//是否已点赞

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getCover2() {
        return cover2;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getOriginalId() {
        return originalId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getAutoName() {
        return autoName;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getIsHot() {
        return isHot;
    }

    public boolean isLoadContentImg() {
        return loadContentImg;
    }

    public boolean isLoadHeadimg() {
        return loadHeadimg;
    }

    public boolean isQuery() {
        return query;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setLoadContentImg(boolean loadContentImg) {
        this.loadContentImg = loadContentImg;
    }

    public void setLoadHeadimg(boolean loadHeadimg) {
        this.loadHeadimg = loadHeadimg;
    }

    /**
     * Marks that a like lookup was made; it is read alongside isPraise, and both start false.
     */
    public void setQuery(boolean query) {
        this.query = query;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

}
