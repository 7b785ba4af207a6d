/*
 * Generic response envelope with no setters or constructor, so its fields are filled reflectively
 * by a JSON deserializer; status is an Integer and is null when omitted.
 */
package com.evmevik.dataoffice1.data.model;

/**
 * 接口统一返回格式 {status, message, result}，status为200表示成功
 */
public class ApiCommonResult<T> {
    private Integer status;
    private String message;
    private T result;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
