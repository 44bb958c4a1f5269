package com.my.xcircle.data;

/** 系统通知 */
public class SysInformInfo {
}
