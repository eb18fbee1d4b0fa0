/*
 * Read-only record of a file the school sent: name, download url and time string.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：学校下发的文件
 */
public class DownloadFileBean {

    private String name;//不含后缀
    private String url;
    private String time;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }
}
