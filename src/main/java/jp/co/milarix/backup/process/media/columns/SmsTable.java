/*
 * Declares the SMS message columns as specs, each with the type its value has. allColumns lists
 * all seventeen, extended by addBaseColumns. exportColumns picks six for a readable export, headed
 * by titleResIds, and joinedIdColumns joins the row id and _id specs.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of SMS messages.
 */
public class SmsTable extends ColumnSet {

	/**
	 * Distinct from the inherited rowIdColumn; both appear in joinedIdColumns.
	 */
	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);

	public static ColumnSpec threadIdColumn = new ColumnSpec("thread_id",
			ColumnType.Long);

	public static ColumnSpec addressColumn = new ColumnSpec("address",
			ColumnType.Text);

	public static ColumnSpec personColumn = new ColumnSpec("person",
			ColumnType.Integer);

	public static ColumnSpec dateColumn = new ColumnSpec("date",
			ColumnType.Long);

	public static ColumnSpec protocolColumn = new ColumnSpec("protocol",
			ColumnType.Integer);

	public static ColumnSpec readColumn = new ColumnSpec("read",
			ColumnType.Integer);

	public static ColumnSpec statusColumn = new ColumnSpec("status",
			ColumnType.Integer);

	public static ColumnSpec typeColumn = new ColumnSpec("type",
			ColumnType.Integer);

	public static ColumnSpec replyPathPresentColumn = new ColumnSpec(
			"reply_path_present", ColumnType.Integer);

	public static ColumnSpec subjectColumn = new ColumnSpec("subject",
			ColumnType.Text);

	public static ColumnSpec bodyColumn = new ColumnSpec("body",
			ColumnType.Text);

	public static ColumnSpec serviceCenterColumn = new ColumnSpec(
			"service_center", ColumnType.Text);

	public static ColumnSpec lockedColumn = new ColumnSpec("locked",
			ColumnType.Integer);

	public static ColumnSpec errorCodeColumn = new ColumnSpec("error_code",
			ColumnType.Integer);

	public static ColumnSpec seenColumn = new ColumnSpec("seen",
			ColumnType.Integer);

	public static ColumnSpec deletableColumn = new ColumnSpec("deletable",
			ColumnType.Integer);

	/**
	 * This order is the column order for anything iterating allColumns. The array holds the spec
	 * objects present at class initialization, so reassigning a field later does not change it.
	 */
	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			idColumn,
			threadIdColumn,
			addressColumn,
			personColumn,
			dateColumn,
			protocolColumn,
			readColumn,
			statusColumn,
			typeColumn,
			replyPathPresentColumn,
			subjectColumn,
			bodyColumn,
			serviceCenterColumn,
			lockedColumn,
			errorCodeColumn,
			seenColumn,
			deletableColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/**
	 * Paired by index with titleResIds: date, address, person, type, subject, body. Adding or
	 * moving an export column needs the same change in the title array, or headers and values
	 * drift apart.
	 */
	public final static ColumnSpec[] exportColumns = new ColumnSpec[] { dateColumn,
			addressColumn, personColumn, typeColumn, subjectColumn, bodyColumn, };

	public final static int[] titleResIds = {
			R.string.colname_sms_date,
			R.string.colname_sms_address,
			R.string.colname_sms_person,
			R.string.colname_sms_type,
			R.string.colname_sms_subject,
			R.string.colname_sms_body, };

	/**
	 * TextUtils.join gives each spec's toString separated by a comma.
	 */
	public static final String joinedIdColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, idColumn });

	protected SmsTable() {
		super(null);
	}

}
