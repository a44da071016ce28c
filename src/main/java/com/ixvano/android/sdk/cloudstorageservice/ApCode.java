/*
 * Holds the owner code used for data shared between apps; the class cannot be instantiated.
 */
package com.ixvano.android.sdk.cloudstorageservice;

/**
 * データの持ち主を示すAPコード.
 */
public final class ApCode {

    /** AP間で共有するデータ(キャッシュから読んだデータの仮の持ち主) */
    public static final String INTER_AP_SHARE = "1";

    private ApCode() {
    }
}
