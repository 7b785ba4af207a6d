package com.evmevik.dataoffice1.remote.response;

/**
 * 大厅详情；应用内没有读取它的代码
 */
public class HallDetailInfoResponse {
}
