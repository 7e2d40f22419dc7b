package com.tormevex.appupdate;

/**
 * The server's newest app version: download url, version code, title and release notes.
 */
public class AppUpdate {
    private String url;
    private int verCode;
    private String title;
    private String remark;

    public String getUrl() {
        return url;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }
}
