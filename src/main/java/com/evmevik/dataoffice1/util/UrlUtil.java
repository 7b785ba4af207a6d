/*
 * Splits a URL string into the part before '?' and a map of query parameters.
 */
package com.evmevik.dataoffice1.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Url工具类
 */

public class UrlUtil {

    /**
     * Url记录类
     */
    public static class UrlEntity{
        /**
         * 基本URL
         */
        public String baseUrl;
        /**
         * 参数
         */
        public Map<String, String> params;
    }

    /**
     * 解析Url
     * @param url
     * @return
     */
    public static UrlEntity parse(String url) {
        // For null or blank input both fields stay null, so callers must check params before use.
        UrlEntity urlEntity = new UrlEntity();
        if(url==null){
            return urlEntity;
        }
        url = url.trim();
        if(url.equals("")){
            return urlEntity;
        }

        // Splitting on every '?' means only the text between the first and second '?' is parsed as
        // the query.
        String[] urlParts = url.split("\\?");
        urlEntity.baseUrl = urlParts[0];

        if(urlParts.length==1){
            urlEntity.params = new HashMap<>();
            return urlEntity;
        }

        String[] params = urlParts[1].split("&");
        urlEntity.params = new HashMap<>();
        for (String param : params) {
            if(param.isEmpty()){
                continue;
            }
            // No decoding is done. For 'a=1&b&&c=2=3' the map becomes a→1, b→'' and c→2: the empty
            // piece is skipped and the part after the second '=' is dropped. A repeated key keeps
            // its last value.
            String[] paramPart = param.split("=");
            if(paramPart.length>1){
                String key = paramPart[0];
                String value = paramPart[1];
                urlEntity.params.put(key, value);
            }else{
                urlEntity.params.put(paramPart[0], "");
            }

        }
        return urlEntity;
    }
}
