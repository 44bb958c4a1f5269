/*
 * Describes a content section: its name, display mode, a JSON parameter string, and flags for new,
 * having more, and being a parent. It is Serializable. Every field has a getter, and every field
 * except id and showmode also has a setter. showmode has no setter.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * 栏目
 */
public class SectionInfo implements Serializable {
    private int id;
    private String sectionname;
    private int showmode;//显示模式
    /**
     * Kept as raw JSON text; this class does not parse it.
     */
    private String jsonprameters;//栏目的json参数
    private boolean newOnline;//是否新上线
    private boolean section;//是否有“更多”栏目
    private boolean sectionParent;
    /**
     * A second id kept beside id; unlike id, it can be set.
     */
    private int sectionId;

    public int getId() {
        return id;
    }

    public String getSectionname() {
        return sectionname;
    }

    public int getShowmode() {
        return showmode;
    }

    public String getJsonprameters() {
        return jsonprameters;
    }

    public boolean isNewOnline() {
        return newOnline;
    }

    public boolean isSection() {
        return section;
    }

    public boolean isSectionParent() {
        return sectionParent;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }

    public void setJsonprameters(String jsonprameters) {
        this.jsonprameters = jsonprameters;
    }

    public void setNewOnline(boolean newOnline) {
        this.newOnline = newOnline;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public void setSectionParent(boolean sectionParent) {
        this.sectionParent = sectionParent;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

}
