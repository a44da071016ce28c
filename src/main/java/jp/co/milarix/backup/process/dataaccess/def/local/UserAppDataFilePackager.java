/*
 * Gives DynaCsvPackager a single target, the user_app_data_file set, built from
 * UserAppDataFileColumns in a static block and wrapped read-only. Until initialization,
 * getPackagingTargets returns that shared map. Each initialize overload copies it, passes the copy
 * to the parent's initTargets with an OperationContext or a LocalZipSource, and keeps the result
 * read-only per instance. The uri, data and backup names are all read from UserAppDataFileColumns.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.plugin.DynaCsvPackager;
import jp.co.milarix.backup.util.LocalZipSource;

public class UserAppDataFilePackager extends DynaCsvPackager {

    public static final Map<String, PackagingTarget> PACKAGING_TARGETS;

    static {
        // The double-brace form creates an anonymous HashMap subclass with no serialVersionUID,
        // which is why the serial warning is suppressed.
        @SuppressWarnings("serial")
		Map<String, PackagingTarget> targets = new HashMap<String, PackagingTarget>() {{
                put(UserAppDataFileColumns.BACKUP_NAME, new PackagingTarget(
                        6,
                        UserAppDataFileColumns.COLUMNS,
                        UserAppDataFileColumns.UNIQUE_SORT_ORDER));
        }};
        PACKAGING_TARGETS = Collections.unmodifiableMap(targets);
    }

    /**
     * Null until an initialize overload runs.
     */
    private Map<String, PackagingTarget> mDYNA_PACKAGING_TARGETS;

    @Override
    protected String getUriColumnName() {
        return UserAppDataFileColumns.URI.name;
    }

    @Override
    protected String getDataColumnName() {
        return UserAppDataFileColumns.DATA.name;
    }

    @Override
    public Map<String, PackagingTarget> getPackagingTargets() {
        // Chooses by the parent's isInitialized flag; once initialized, the map is the one stored
        // by the last initialize call.
        if (!isInitialized()) {
            return PACKAGING_TARGETS;
        } else {
            return mDYNA_PACKAGING_TARGETS;
        }
    }

    @Override
    public void initialize(OperationContext context) {
        Map<String, PackagingTarget> targets = new HashMap<String, PackagingTarget>(PACKAGING_TARGETS);
        super.initTargets(context, targets);
        mDYNA_PACKAGING_TARGETS = Collections.unmodifiableMap(targets);
    }

    @Override
    public void initialize(LocalZipSource source) throws IOException {
        // The field is assigned only after initTargets returns, so an IOException leaves it
        // unchanged.
        Map<String, PackagingTarget> targets = new HashMap<String, PackagingTarget>(PACKAGING_TARGETS);
        super.initTargets(source, targets);
        mDYNA_PACKAGING_TARGETS = Collections.unmodifiableMap(targets);
    }

    @Override
    protected String getBackupName() {
        return UserAppDataFileColumns.BACKUP_NAME;
    }

}
