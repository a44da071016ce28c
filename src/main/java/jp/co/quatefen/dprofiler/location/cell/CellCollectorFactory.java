/*
 * Picks the collector for the running platform level: CellCollector18 from JELLY_BEAN_MR2 (API
 * 18), CellCollector17 from JELLY_BEAN_MR1 (API 17), otherwise the legacy CellCollector5.
 */
package jp.co.quatefen.dprofiler.location.cell;

import android.os.Build;

/**
 * {@link CellCollector} のファクトリクラス
 */
public final class CellCollectorFactory {

    /**
     * デフォルトコンストラクタ
     */
    private CellCollectorFactory() {}

    /**
     * {@link CellCollector}インスタンスを生成して返します。
     * @return {@link CellCollector}
     */
    public static CellCollector create(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			return new CellCollector18();
		}else
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			return new CellCollector17();
		}else{
			return new CellCollector5();
		}
    }

}
