/*
 * Base for response handlers. A subclass fixes T, and the constructor reads that type into mType.
 * The caller then reports the outcome through onSuccess or onFailure.
 */
package com.telreza.network.bean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 处理response
 * @param <T>
 */

public abstract class ResultCallback<T> {

    public Type mType;

    public boolean isShowFail; //用于提示请求错误信息

    protected ResultCallback() {
        isShowFail = false;
        Type superClass = getClass().getGenericSuperclass();
        // T must be fixed by the direct subclass, as in new ResultCallback<String>(){}. A raw
        // subclass makes this cast throw ClassCastException.
        mType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }
    protected ResultCallback(boolean isShowFail) {
        this.isShowFail = isShowFail;
        Type superClass = getClass().getGenericSuperclass();
        mType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(Exception e);
}
