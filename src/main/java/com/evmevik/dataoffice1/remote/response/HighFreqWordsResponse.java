package com.evmevik.dataoffice1.remote.response;

/**
 * 高频词云，接口直接返回（不包在ApiCommonResult中）；应用内没有读取它的代码
 */
public class HighFreqWordsResponse {
}
