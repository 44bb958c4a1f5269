/*
 * Live banner entry keyed by channel id, with a name, a description and a horizontal picture, all
 * read-only.
 */
package smc.ng.data.pojo.live;

/**
 * 直播banner
 */
public class SectionContent {
    private int id;//频道id
    private String name;
    private String description;
    private String horizontalPic;//横图

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

}
