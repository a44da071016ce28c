/*
 * Declares four columns linking a service id to an account name, with an Integer priority and a
 * Text service type. getColumns returns them as one array.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class ServiceAccount extends MappedCursor {

    /**
     * サービスに紐付けされたID
     */
    public static final ColumnSpec serviceId = new ColumnSpec("service_id", ColumnType.Long);
    
    /**
     * 優先順位
     */
    public static final ColumnSpec priority = new ColumnSpec("priority", ColumnType.Integer);
    
    /**
     * サービスタイプ
     */
    public static final ColumnSpec serviceType = new ColumnSpec("service_type", ColumnType.Text);
    
    /**
     * アカウント名
     */
    public static final ColumnSpec accountName = new ColumnSpec("account_name", ColumnType.Text);

    /**
     * Unlike most schema classes here, no _id spec is declared, and serviceId comes first.
     */
    public static final ColumnSpec[] COLUMNS = { serviceId, priority, serviceType, accountName };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null to MappedCursor.
     */
    protected ServiceAccount() {
        super(null);
    }

}
