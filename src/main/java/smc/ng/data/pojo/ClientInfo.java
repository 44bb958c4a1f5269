/*
 * Read-only update-check result: version number, installer path, force-update flag (positive means
 * forced) and release notes.
 */
package smc.ng.data.pojo;

/**
 * 客户端信息(版本、下载地址)
 */
public class ClientInfo {
    private int version;//版本号
    private String filepath;//安装包地址
    private int forceupdate;//大于0为强制更新
    private String description;//更新说明

    public int getVersion() {
        return version;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getForceupdate() {
        return forceupdate;
    }

    public String getDescription() {
        return description;
    }

}
