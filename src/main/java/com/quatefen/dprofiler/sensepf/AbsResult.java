package com.quatefen.dprofiler.sensepf;

/**
 * SenseWeb＋＋レスポンス.
 */
public class AbsResult extends AbsData {

}
