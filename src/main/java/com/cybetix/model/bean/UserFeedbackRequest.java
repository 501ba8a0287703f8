/*
 * Write-only request carrying UserName, Contents and a Product string with the inherited developer
 * credentials; each field has exactly one setter.
 */
package com.cybetix.model.bean;

public class UserFeedbackRequest extends BaseRequest {
    private String UserName;
    private String Contents;
    private String Product;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setProduct(String Product) {
        this.Product = Product;
    }

    public void setContents(String Contents) {
        this.Contents = Contents;
    }
}
