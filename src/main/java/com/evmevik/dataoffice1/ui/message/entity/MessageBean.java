/*
 * Serializable holder for one entry of the message list, either a top-level category row
 * (isTopLevel) or a second-level item. A top-level entry caches its children in mContainList so
 * tapping it can expand them without rebuilding. equals and hashCode use every field except num.
 * Two entries that differ only in their displayed count are therefore equal and hash alike, which
 * keeps the two methods consistent.
 */
package com.evmevik.dataoffice1.ui.message.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息的实体类
 */
public class MessageBean implements Serializable {


    public String type; //消息所属类型
    public int logoResId;//用于显示类型的logo
    public String name;
    public String desc;
    public String time;
    public String num;//用于显示一级条目消息数
    public boolean isTopLevel;
    public List<MessageBean> mContainList;//用于缓存二级目录的条目，方便一级条目点击展开

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MessageBean that = (MessageBean) obj;
        if (logoResId != that.logoResId) return false;
        if (isTopLevel != that.isTopLevel) return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (desc != null ? !desc.equals(that.desc) : that.desc != null)
            return false;
        if (time != null ? !time.equals(that.time) : that.time != null)
            return false;
        // List equality calls equals on each child, so nested entries are compared recursively;
        // two null lists count as equal.
        return mContainList != null ? mContainList.equals(that.mContainList) : that.mContainList == null;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + logoResId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (mContainList != null ? mContainList.hashCode() : 0);
        result = 31 * result + (isTopLevel ? 1 : 0);
        return result;
    }
}
