package com.dalvovel.erp.util;

/**
 * A static field, so each process, ":remote" included, holds its own copy.
 */
public class HttpUtil {
    /**
     * The access token given to KeepAliveModule.beginKeepAliveService, loaded from "hsps".
     */
    public static String xAccessToken;
}
