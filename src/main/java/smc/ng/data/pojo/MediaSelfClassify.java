/*
 * Self-media category with an id, a name and a tag list kept as a single string.
 */
package smc.ng.data.pojo;

/**
 * 自媒体内容分类
 */
public class MediaSelfClassify {
    private int id;
    private String name;
    private String taglist;//标签

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTaglist() {
        return taglist;
    }

}
