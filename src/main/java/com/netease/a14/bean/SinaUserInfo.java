package com.netease.a14.bean;

import java.io.Serializable;

/**
 * 功能:新浪用户信息
 */
public class SinaUserInfo implements Serializable {
}
