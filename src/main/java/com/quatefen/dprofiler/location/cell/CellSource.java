/*
 * A scanner returns the set of currently visible cell ids and reports SIM readiness.
 * CellLocationScanner and its subclasses implement it.
 */
package com.quatefen.dprofiler.location.cell;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Set;

/**
 * Cellの取得方法
 * 
 */
public interface CellSource
{
    Set<CellId> getCells(Context context, TelephonyManager telephonyManager);
    
    /**
     * SIMの状態が準備完了か評価
     * 
     * @param telephonyManager 電話サービス
     */
    public boolean isSimReady(TelephonyManager telephonyManager);
}
