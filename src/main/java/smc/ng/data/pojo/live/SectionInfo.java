/*
 * Describes a live-stream section. It has getters only, so nothing in this class changes its
 * fields after they are filled. Year, area, tags and ranking mode are all kept as strings.
 */
package smc.ng.data.pojo.live;

import java.io.Serializable;

/**
 * 直播栏目
 */
public class SectionInfo implements Serializable {
    private int id;
    private String sectionName;
    private String rankingMode;//排序方式
    private String tags;
    private String area;
    private String year;

    public int getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getRankingMode() {
        return rankingMode;
    }

    public String getTags() {
        return tags;
    }

    public String getArea() {
        return area;
    }

    public String getYear() {
        return year;
    }

}
