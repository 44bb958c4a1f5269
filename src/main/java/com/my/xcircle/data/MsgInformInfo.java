package com.my.xcircle.data;

/** 消息通知 */
public class MsgInformInfo {
}
