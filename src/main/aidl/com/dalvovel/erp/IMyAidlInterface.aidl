// Binder interface of LocalForegroundService and RemoteForegroundService, which bind each other.
package com.dalvovel.erp;

interface IMyAidlInterface {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
}
