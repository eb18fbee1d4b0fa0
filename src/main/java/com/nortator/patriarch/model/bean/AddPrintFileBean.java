/*
 * Mutable holder for one file in the local print list. It carries name, size and date strings, a
 * local path and a url, all stored as given with no parsing or checks.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：待打印文件（本地列表项）
 */
public class AddPrintFileBean {

    private String fileName;
    private String fileSize;
    private String fileDate;
    private String filePath;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
