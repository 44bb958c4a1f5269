// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QQClientNotExistException: no QQ client installed.
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Exception {
}
