package com.evmevik.dataoffice1.remote.request;

/**
 * 开启大厅请求；没有调用方，字段未知
 */
public class OpenHallRequest {
}
