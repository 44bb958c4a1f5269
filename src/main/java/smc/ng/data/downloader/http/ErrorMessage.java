/*
 * Maps connection error codes 100 to 104 to user-facing Chinese messages; any other code,
 * including 0 or a negative value, gets the unknown-error text.
 */
package smc.ng.data.downloader.http;

/**
 * HTTP连接错误码对应的提示
 * 
 */
public class ErrorMessage {

	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case 100:
			return "网络不可用";
		case 101:
			return "下载地址错误";
		case 102:
			return "连接服务器失败";
		case 103:
			return "服务器响应错误";
		case 104:
			return "下载数据出错";
		default:
			return "未知错误";
		}
	}
}
