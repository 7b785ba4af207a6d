/*
 * Holds the status code treated as success.
 */
package com.evmevik.dataoffice1.remote;

public class RemoteErrorCode {

    /**
     * A boxed Integer outside the small-value cache, so compare it with equals or unbox it; ==
     * against another Integer 200 may be false.
     */
    public static final Integer SUCCESS = 200;
}
