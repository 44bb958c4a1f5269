/*
 * Holds eight account strings (account, sex, nickname, description, url, user id, password and
 * account type) set once in the constructor. The class offers no getters or setters.
 */
package com.my.xcircle.sql;

/** 本地保存的登录帐号信息 */
public class LoginDao {

	private String account;
	private String sex;
	private String nickName;
	private String description;
	private String url;
	private String useId;
	private String password;
	private String accountType;

	public LoginDao(String account, String sex, String nickName, String description, String url, String useId,
			String password, String accountType) {
		this.account = account;
		this.sex = sex;
		this.nickName = nickName;
		this.description = description;
		this.url = url;
		this.useId = useId;
		this.password = password;
		this.accountType = accountType;
	}
}
