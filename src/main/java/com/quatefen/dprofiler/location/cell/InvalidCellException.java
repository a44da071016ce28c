package com.quatefen.dprofiler.location.cell;

/**
 * 無効なCell情報を検出したことを表す例外
 * 
 */
public final class InvalidCellException extends Exception
{
    /**
     * コンストラクタ
     */
    public InvalidCellException()
    {
    }
}
