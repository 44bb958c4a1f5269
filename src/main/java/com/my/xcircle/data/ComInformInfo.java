package com.my.xcircle.data;

/** 评论通知 */
public class ComInformInfo {
}
