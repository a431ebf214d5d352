/*
 * Serializable holder for the account identifier from a third-party login; SinaLogin and
 * TencentLogin fill it and send it to a handler inside a Message.
 */
package com.brideza.kafeiattendance.activity.third_party.login;

import java.io.Serializable;

/**
 * 第三方登录（QQ、微博、微信）得到的用户信息
 */
public class LoginBean implements Serializable {

    private static final long serialVersionUID = 1L;
    // 第三方账号的唯一标识，登录时作为 uuid_3p 发给服务器
    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
