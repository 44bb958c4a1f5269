/*
 * Wraps a single tag name for a followed user, set only by the constructor.
 */
package smc.ng.data.pojo;

/**
 * 所关注用户的标签
 */
public class MediaSelfUserCategory {
    private String name;

    public MediaSelfUserCategory(String name) {
        this.name = name;
    }

}
