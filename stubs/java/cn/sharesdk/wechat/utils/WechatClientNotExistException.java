// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatClientNotExistException: no WeChat client installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
