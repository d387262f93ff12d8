/*
 * Holds a response entity parsed from a JSON body into the class given at construction. parserBody
 * stores the result and returns whether parsing produced a non-null entity, and the deprecated
 * overload ignores its header argument.
 */
package com.wellara.core.network.model;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * 返回结果基类
 */
public class BaseResponse<E> {

    public E resultEntity;
    public Class<E> mEntityClass;

    public BaseResponse(Class<E> mEntityClass) {
        this.mEntityClass = mEntityClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    public Class<E> getType() {
        return mEntityClass;
    }

    @Deprecated
    public boolean parserBody(String body, JSONObject header) {
        return parserBody(body);
    }

    public boolean parserBody(String body) {
        resultEntity = JsonUtil.fromJson(body, mEntityClass);
        return resultEntity != null;
    }
}
