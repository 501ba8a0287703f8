/*
 * Read-only Status and Explain fields shared by the result classes; nothing in this class assigns
 * them.
 */
package com.cybetix.model.bean;

/**
 * 公共返回属性(Status和Explain),供其他结果类继承
 */
public class BaseResult {
    private String Status;

    public String getStatus() {
        return Status;
    }

    private String Explain;

    public String getExplain() {
        return Explain;
    }
}
