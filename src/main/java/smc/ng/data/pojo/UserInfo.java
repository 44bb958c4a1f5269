/*
 * Signed-in user profile holding three ids: a self-media user id, a local account id and a
 * third-party id. It also records the login type (0 ordinary, 1 third-party) and whether a
 * third-party account is bound to a phone account. The rest covers account credentials,
 * third-party identity, display names, avatars, verified name, description, sex and a list of
 * verification entries. Only id, login type, binding, verified name and the verification list have
 * setters.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {
    private int id;//自媒体(PMS)用户id
    private int userId;//本地账号id
    private int thirdId;//第三方用户id
    private int loginType;//0普通账号登录 1第三方登录
    private boolean binding;//第三方账号是否已绑定手机账号
    private String account;
    private String password;
    private String phone;
    private String accountType;//第三方帐号类型
    private String openId;//第三方id
    private String thirdNickName;
    private String thirdImg;
    private String name;
    private String userName;
    private String headimg;
    private String userImg;
    private String autoname;//认证名称
    private String description;
    private String sex;
    private List<String> autorityList;//认证列表

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getThirdId() {
        return thirdId;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isBinding() {
        return binding;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getThirdNickName() {
        return thirdNickName;
    }

    public String getThirdImg() {
        return thirdImg;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getAutoname() {
        return autoname;
    }

    public String getDescription() {
        return description;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getAutorityList() {
        return autorityList;
    }

    /**
     * Sets the self-media id only; userId and thirdId are separate fields with no setters here.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public void setAutoname(String autoname) {
        this.autoname = autoname;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getAutorityList; null is kept as null.
     */
    public void setAutorityList(List<String> autorityList) {
        this.autorityList = autorityList;
    }

}
