package com.evmevik.dataoffice1.remote.response;

/**
 * 视频会议房间；应用内没有读取它的代码
 */
public class VideoRoomResponse {
}
