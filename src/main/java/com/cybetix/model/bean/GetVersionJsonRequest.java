/*
 * Write-only request carrying a ProductNo and an APPType string with the inherited developer
 * credentials.
 */
package com.cybetix.model.bean;

public class GetVersionJsonRequest extends BaseRequest {
    private String ProductNo;
    private String APPType;

    public void setProductNo(String ProductNo) {
        this.ProductNo = ProductNo;
    }

    public void setAPPType(String APPType) {
        this.APPType = APPType;
    }
}
