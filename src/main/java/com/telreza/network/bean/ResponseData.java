/*
 * Holds the outer fields of every API reply. Gson fills the private fields by reflection, since
 * there are only getters; a raw ResponseData leaves result as Gson's generic form.
 */
package com.telreza.network.bean;

/**
 * 接口返回的统一外层：status 0 为成功，message 为提示，result 为数据
 */
public class ResponseData<T> {

    private int status;

    private String message;

    private T result;

    /**
     * 分页接口的总条数
     */
    private int totalElements;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
