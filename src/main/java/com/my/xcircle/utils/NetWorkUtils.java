/*
 * Holds server endpoint URLs as constants: an image base address plus service URLs for login,
 * third-party login, registration, profile update, the content category list, and account binding
 * and unbinding.
 */
package com.my.xcircle.utils;

public class NetWorkUtils {
	public static final String  imgBaseUrl = "http://192.168.6.96:9090/";
	/**
	 * Every service URL repeats one host, port and service path, so moving the server means
	 * editing each constant.
	 */
	public static final String  threeUrl = 
			"http://192.168.1.63:8080/topic-service/user/loginThird.to";
	//注册接口
	public static final String  regisiterUrl = 
			"http://192.168.1.63:8080/topic-service/user/register.to";
	//登录接口
	public static final String loginUrl = 
			"http://192.168.1.63:8080/topic-service/user/login.to";
	//修改用户base信息
	public static final String modifyUrl = 
			"http://192.168.1.63:8080/topic-service/user/updateUser.to";
	//账户绑定接口
	public static final String relativeThreeUrl = 
			"http://192.168.1.63:8080/topic-service/user/accountRelate.to";
	//获取内容目录列表
	public static final String uploadsortInfosUrl = 
			"http://192.168.1.63:8080/topic-service/original/getContentCategoryList.to";
	//取消账户绑定接口
	public static final String cancelRelativeUrl = 
			"http://192.168.1.63:8080/topic-service/user/cancleRelate.to";
}
