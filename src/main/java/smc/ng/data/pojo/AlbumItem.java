/*
 * Describes one episode of an album by id, type, name and cover; only the name can be changed
 * after creation, through its setter.
 */
package smc.ng.data.pojo;

/**
 * 专辑中的一集
 */
public class AlbumItem {
    private int id;
    private int type;
    private String name;
    private String cover;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setName(String name) {
        this.name = name;
    }

}
