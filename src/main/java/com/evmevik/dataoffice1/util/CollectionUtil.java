/*
 * Two list helpers. One deep-copies a list of Serializable elements by writing it to bytes and
 * reading it back. The other converts an untyped object into a checked, typed new list.
 */
package com.evmevik.dataoffice1.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具
 */
public class CollectionUtil {

    /**
     * 深拷贝：元素须可序列化，拷贝后的修改不影响原列表
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> List<T> depCopy(List<T> src) {
        // A null source gives null, not an empty list.
        if (src == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Wrapping in an ArrayList makes the outer list serializable whatever the caller's
            // List type is, and the copy that comes back is an ArrayList.
            oos.writeObject(new ArrayList<>(src));
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (List<T>) ois.readObject();
        } catch (Exception e) {
            // Any serialization error, such as an element holding a non-serializable field,
            // becomes an unchecked exception.
            throw new IllegalStateException("列表拷贝失败", e);
        }
    }

    /**
     * 把 Object 转成指定元素类型的新列表；不是 List 时返回 null
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        if (!(obj instanceof List)) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (Object o : (List<?>) obj) {
            // clazz.cast throws ClassCastException on the first element of the wrong type. Null
            // elements pass through as null.
            result.add(clazz.cast(o));
        }
        return result;
    }
}
