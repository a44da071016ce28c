/*
 * Supplies DynaCsvPackager with one packaging target, the user_app_data_cursor set, built once in
 * a static block from UserAppDataCursorColumns. Before initialization, getPackagingTargets returns
 * that static map. Either initialize overload copies the map, lets the parent's initTargets work
 * on the copy from an OperationContext or a LocalZipSource, and stores the result read-only for
 * this instance. The uri, data and backup names all come from the same columns class, which keeps
 * them in step with the target.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.plugin.DynaCsvPackager;
import jp.co.milarix.backup.util.LocalZipSource;

/**
 * ユーザーアプリデータ(CURSORタイプ)
 */
public class UserAppDataCursorPackager extends DynaCsvPackager {

    public static final Map<String, PackagingTarget> PACKAGING_TARGETS;

    static {
        // The double-brace form makes an anonymous HashMap subclass; HashMap is serializable, and
        // the subclass declares no serialVersionUID, which is what the suppressed warning is
        // about.
        @SuppressWarnings("serial")
		Map<String, PackagingTarget> targets = new HashMap<String, PackagingTarget>() {{
                put(UserAppDataCursorColumns.BACKUP_NAME, new PackagingTarget(
                        6,
                        UserAppDataCursorColumns.COLUMNS,
                        UserAppDataCursorColumns.UNIQUE_SORT_ORDER));
        }};
        // Wrapped read-only because every instance returns this same map before initialization.
        PACKAGING_TARGETS = Collections.unmodifiableMap(targets);
    }

    /**
     * Null until one of the initialize overloads runs.
     */
    private Map<String, PackagingTarget> mDYNA_PACKAGING_TARGETS;

    @Override
    protected String getUriColumnName() {
        return UserAppDataCursorColumns.URI.name;
    }

    @Override
    protected String getDataColumnName() {
        return UserAppDataCursorColumns.DATA.name;
    }

    @Override
    public Map<String, PackagingTarget> getPackagingTargets() {
        if (!isInitialized()) {
            return PACKAGING_TARGETS;
        } else {
            return mDYNA_PACKAGING_TARGETS;
        }
    }

    @Override
    public void initialize(OperationContext context) {
        // Copies the static map, so whatever initTargets does to it stays with this instance.
        Map<String, PackagingTarget> targets = new HashMap<String, PackagingTarget>(PACKAGING_TARGETS);
        super.initTargets(context, targets);
        mDYNA_PACKAGING_TARGETS = Collections.unmodifiableMap(targets);
    }

    @Override
    public void initialize(LocalZipSource source) throws IOException {
        Map<String, PackagingTarget> targets = new HashMap<String, PackagingTarget>(PACKAGING_TARGETS);
        super.initTargets(source, targets);
        mDYNA_PACKAGING_TARGETS = Collections.unmodifiableMap(targets);
    }

    @Override
    protected String getBackupName() {
        return UserAppDataCursorColumns.BACKUP_NAME;
    }

}
