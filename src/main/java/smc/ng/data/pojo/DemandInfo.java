/*
 * Groups the pieces of one video-on-demand item: its VideoContentInfo, a list of VideoMedia
 * entries, a list of VideoPicture entries and a separate horizontalPic string. It only stores and
 * returns what callers set, with no checks; the lists are kept by reference and stay null until
 * set.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 点播信息
 */
public class DemandInfo {
    private VideoContentInfo contentInfo;
    private List<VideoMedia> contentMediaList;
    private List<VideoPicture> contentPictureList;
    private String horizontalPic;

    public VideoContentInfo getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(VideoContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    public void setHorizontalPic(String horizontalPic) {
        this.horizontalPic = horizontalPic;
    }

    public List<VideoMedia> getContentMediaList() {
        return contentMediaList;
    }

    public void setContentMediaList(List<VideoMedia> contentMediaList) {
        this.contentMediaList = contentMediaList;
    }

    public List<VideoPicture> getContentPictureList() {
        return contentPictureList;
    }

    public void setContentPictureList(List<VideoPicture> contentPictureList) {
        this.contentPictureList = contentPictureList;
    }
}
