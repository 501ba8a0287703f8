package com.cybetix.view.custom;

/**
 * 微博分享项（ShareUtil只声明了这个类型的字段）
 */
public class WBShareItemView {
}
