/*
 * Read-only id and name of one teaching-aid book.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：教辅材料
 */
public class BookListBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
