/*
 * Preset developer credential fields with no setters, inherited by each request class here.
 */
package com.cybetix.model.bean;

/**
 * 公共请求参数(开发者账号和密码),供其他请求类继承
 */
public class BaseRequest {
    private String DeveloperUserName = "example_developer";
    private String DeveloperPwd = "YOUR_DEVELOPER_PWD";

}
