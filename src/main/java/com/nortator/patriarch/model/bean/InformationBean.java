/*
 * Read-only record for a notice or system message. It holds the title, time, body, picture, link
 * and read/finish flags, plus a list of attachments, each a name and a url.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：通知 / 系统消息
 */
public class InformationBean {

    private int id;
    private int completeId;
    private String title;
    private String createTime;
    private String content;
    private String pic;
    private String linkUrl;
    /**
     * True once the message has been read.
     */
    private boolean alRead;
    private boolean finish;
    private List<FilesBean> files;

    public int getId() {
        return id;
    }

    public int getCompleteId() {
        return completeId;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isAlRead() {
        return alRead;
    }

    public boolean isFinish() {
        return finish;
    }

    public List<FilesBean> getFiles() {
        return files;
    }

    /**
     * One attachment: display name and download url.
     */
    public static class FilesBean {

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
