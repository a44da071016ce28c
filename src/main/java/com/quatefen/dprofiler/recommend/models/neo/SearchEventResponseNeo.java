/*
 * Gson-mapped search response body: an optional error detail plus the returned events.
 */
package com.quatefen.dprofiler.recommend.models.neo;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Neoの検索レスポンスBody.
 */
public class SearchEventResponseNeo
{
    @Expose
    public Error error;
    @Expose
    public List<EventNeo> items;
}
