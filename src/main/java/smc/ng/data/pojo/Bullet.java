/*
 * Bullet-comment entry whose text, color, mode and size are fixed by the constructor; only its
 * appearance time in milliseconds has a getter.
 */
package smc.ng.data.pojo;

/**
 * 弹幕
 */
public class Bullet {
    private String text;
    private int color;
    private int mode;
    private int textSize;
    private long time;//出现时间(毫秒)

    public Bullet(String text, int color, int mode, int textSize, long time) {
        this.text = text;
        this.color = color;
        this.mode = mode;
        this.textSize = textSize;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

}
