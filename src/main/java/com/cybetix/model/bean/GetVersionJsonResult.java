/*
 * Read-only result giving Version, VersionName and Url strings beside the inherited Status and
 * Explain; nothing here compares versions.
 */
package com.cybetix.model.bean;

public class GetVersionJsonResult extends BaseResult {
    private String Version;
    private String VersionName;
    private String Url;

    public String getVersion() {
        return Version;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getUrl() {
        return Url;
    }
}
