package com.evmevik.dataoffice1.remote.response;

/**
 * 大厅成员；应用内没有读取它的代码
 */
public class HallMemberListRespone {
}
