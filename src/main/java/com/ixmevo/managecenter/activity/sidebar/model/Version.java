/*
 * Holds the latest version's code, download address and detail text, all as strings stored and
 * returned unchanged.
 */
package com.ixmevo.managecenter.activity.sidebar.model;

/**
 * 最新版本信息（app_system/version 的 data.new）
 */
public class Version {
    /**
     * A String, so comparing versions needs parsing; as text, "10" sorts before "9".
     */
    private String version_code;
    private String downloadurl;
    private String detail;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
