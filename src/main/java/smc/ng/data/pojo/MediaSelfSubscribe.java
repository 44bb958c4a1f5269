/*
 * Subscription list entry for a self-media user: id, name, avatar, description and subscriber
 * count, plus a subscribed boolean, the only field changeable through a setter.
 */
package smc.ng.data.pojo;

/**
 * 自媒体订阅
 */
public class MediaSelfSubscribe {
    private int id;
    private String name;
    private String headImg;
    private String description;
    private int followCount;//订阅数
    private boolean subscribed;//是否已订阅

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowCount() {
        return followCount;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

}
