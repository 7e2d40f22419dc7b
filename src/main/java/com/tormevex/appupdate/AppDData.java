package com.tormevex.appupdate;

/**
 * One app download: where from, the file's name, and whether it is still running.
 */
public class AppDData {
    private String url;
    private String name;
    private boolean downloading;

    public AppDData(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
