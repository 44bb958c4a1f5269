package com.my.xcircle.data;

/** 回复通知 */
public class EchoInformInfo {
}
