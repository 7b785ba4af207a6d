/*
 * Serializable holder for the display fields of one system message; it has no behavior, and its
 * public fields are set and read directly.
 */
package com.evmevik.dataoffice1.ui.message.entity;

import java.io.Serializable;

/**
 * 系统消息的实体类
 */
public class MessageSysBean implements Serializable {
    public int picDrawable ;
    public String name ;
    public String type ;
    public  String step;
    public String time;
    public String title;
    public String desc;
    public String lastHandler;
}
