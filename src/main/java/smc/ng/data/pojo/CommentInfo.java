/*
 * Represents one comment with its author, the media item it targets, counters and a list of child
 * comments, forming a tree through children and parentid. The class declares only two
 * constructors: one starts a comment on a media item, the other builds a reply that copies the
 * media fields from an existing comment and points parentid at it. Both stamp createtime and
 * updatetime with the current time; all other fields are filled through setters.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 评论实体
 */
public class CommentInfo {
    private int id;
    private String content;
    /**
     * createtime and updatetime hold milliseconds since the epoch when set by the constructors.
     */
    private long createtime;
    private long updatetime;
    private int userid;
    private int userthirdid;
    /**
     * parentid stays 0 unless the reply constructor or setParentid sets it, so 0 is what a comment
     * built for a media item carries.
     */
    private int parentid;//上一条评论id
    private int mediaid;//所评论本体Id
    private int mediatype;//本体类型
    private int commontype;//评论类型
    private int upcount; //点赞数量
    private String medianame;//评论视频名称
    private String mediadescription;//评论视频摘要
    private String mediaimg;//评论视频图片

    /**
     * children is null until setChildren runs and is stored by reference; nothing here fills it
     * from parentid links.
     */
    private List<CommentInfo> children;//评论列表

    private boolean query;
    private boolean praise;//当前用户是否点赞过
    private String userImg;//用户头像

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String userName;// 用户名

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isQuery() {
        return query;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

    public List<CommentInfo> getChildren() {
        return children;
    }

    public void setChildren(List<CommentInfo> children) {
        this.children = children;
    }

    /**
     * Builds a reply to info by copying mediaid, mediatype, medianame and mediaimg and setting
     * parentid to info's id. It does not copy mediadescription, user fields, commontype or
     * upcount. For example, replying to a comment with id 42 on mediaid 7 gives parentid 42 and
     * mediaid 7. info must not be null, since its fields are read directly.
     */
    public CommentInfo(CommentInfo info, String content) {
        super();
        this.mediaid = info.mediaid;
        this.mediatype = info.mediatype;
        this.medianame = info.medianame;
        this.mediaimg = info.mediaimg;
        this.parentid = info.id;
        this.content = content;
        this.createtime = System.currentTimeMillis();
        // updatetime starts equal to createtime, so the two match until setUpdatetime changes one.
        this.updatetime = this.createtime;
    }

    /**
     * Starts a comment directly on a media item. parentid is left at 0, and content, user fields
     * and commontype are left for the setters.
     */
    public CommentInfo(int mediaid, int mediatype, String medianame, String mediaimg) {
        super();
        this.mediaid = mediaid;
        this.mediatype = mediatype;
        this.medianame = medianame;
        this.mediaimg = mediaimg;
        this.createtime = System.currentTimeMillis();
        this.updatetime = this.createtime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserthirdid() {
        return userthirdid;
    }

    public void setUserthirdid(int userthirdid) {
        this.userthirdid = userthirdid;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getMediaid() {
        return mediaid;
    }

    public void setMediaid(int mediaid) {
        this.mediaid = mediaid;
    }

    public int getMediatype() {
        return mediatype;
    }

    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
    }

    public int getCommontype() {
        return commontype;
    }

    public void setCommontype(int commontype) {
        this.commontype = commontype;
    }

    public int getUpcount() {
        return upcount;
    }

    public void setUpcount(int upcount) {
        this.upcount = upcount;
    }

    public String getMedianame() {
        return medianame;
    }

    public void setMedianame(String medianame) {
        this.medianame = medianame;
    }

    public String getMediadescription() {
        return mediadescription;
    }

    public void setMediadescription(String mediadescription) {
        this.mediadescription = mediadescription;
    }

    public String getMediaimg() {
        return mediaimg;
    }

    public void setMediaimg(String mediaimg) {
        this.mediaimg = mediaimg;
    }
}
