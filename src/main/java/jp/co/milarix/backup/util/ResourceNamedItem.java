/*
 * A column spec whose display name is not stored but read from the string resource resourceId
 * through the application instance each time getName is called.
 */
package jp.co.milarix.backup.util;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 名前がResourcesから取得できるカラム仕様クラス.
 */
public class ResourceNamedItem extends ColumnSpec {
    public final int resourceId;
    public ResourceNamedItem(String code, ColumnType type, int resourceId) {
        super(code, type);
        this.resourceId = resourceId;
    }
    
    @Override
    public String getName() {
        return BackupApplication.getInstance().getString(resourceId);
    }
}
