/*
 * Gson-mapped error detail from a search response: a code and message.
 */
package com.quatefen.dprofiler.recommend.models.neo;

import com.google.gson.annotations.Expose;

/**
 * Neo検索エラーのエラー詳細.
 */
public class Error
{
    @Expose
    public String code;
    @Expose
    public String message;
}
