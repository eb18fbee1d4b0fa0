/*
 * Describes one bottom tab by a Class, an int image value and a title, all set in the constructor
 * and replaceable through setters.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：首页下面的底部TabBean
 */
public class HostTab {

    /**
     * Raw Class type, so any class is accepted; nothing here checks it or creates an instance from
     * it.
     */
    private Class fragMent;

    private int  titleImg ;

    private String  title ;

    public HostTab(Class fragMent, int titleImg, String title) {
        this.fragMent = fragMent;
        this.titleImg = titleImg;
        this.title = title;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(int titleImg) {
        this.titleImg = titleImg;
    }

    public Class getFragMent() {
        return fragMent;
    }

    public void setFragMent(Class fragMent) {
        this.fragMent = fragMent;
    }


}
