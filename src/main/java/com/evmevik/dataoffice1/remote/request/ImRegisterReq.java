package com.evmevik.dataoffice1.remote.request;

/**
 * 大厅成员注册请求；没有调用方，字段未知
 */
public class ImRegisterReq {
}
