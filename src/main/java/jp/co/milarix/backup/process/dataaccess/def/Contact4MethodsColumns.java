/*
 * Describes the contact methods table with eight columns and adds static helpers for the aux_data
 * text. A built-in protocol is written as pre: followed by its number, and a custom one as custom:
 * followed by its name. toImProtocol and toCustomProtocol reverse these with whole-string regex
 * matches and return null when the text has neither form.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class Contact4MethodsColumns extends ColumnDefinitions {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static final ColumnDefinition PERSON_ID = new ColumnDefinition(
			"person", ColumnType.Long);

	public static final ColumnDefinition KIND = new ColumnDefinition("kind",
			ColumnType.Integer);

	public static final ColumnDefinition DATA = new ColumnDefinition("data",
			ColumnType.Text);

	public static final ColumnDefinition AUX_DATA = new ColumnDefinition(
			"aux_data", ColumnType.Text);

	public static final ColumnDefinition TYPE = new ColumnDefinition("type",
			ColumnType.Integer);

	public static final ColumnDefinition LABEL = new ColumnDefinition("label",
			ColumnType.Text);

	public static final ColumnDefinition ISPRIMARY = new ColumnDefinition(
			"isprimary", ColumnType.Integer);

	static final ColumnDefinition[] COLUMNS = { _ID, PERSON_ID, KIND, DATA,
			AUX_DATA, TYPE, LABEL, ISPRIMARY };

	public Contact4MethodsColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

	/**
	 * Accepts only unsigned decimal digits after pre:.
	 */
	static final Pattern imProtocolPattern = Pattern.compile("pre:(\\d+)");

	static final Pattern imProtocolCustomPattern = Pattern
			.compile("custom:(.+)");

	/**
	 * matches() must cover the whole string, so pre:5 gives 5 while pre:5x and custom:5 give null.
	 * A run of digits too large for an int makes Integer.valueOf throw NumberFormatException.
	 */
	public static Integer toImProtocol(String auxData) {
		Matcher m = imProtocolPattern.matcher(auxData);
		if (m.matches()) {
			return Integer.valueOf(m.group(1));
		} else {
			return null;
		}
	}

	/**
	 * A negative number gives text such as pre:-3, which toImProtocol rejects because the digit
	 * pattern has no minus sign.
	 */
	public static String toAuxData(int imProtocol) {
		return "pre:" + imProtocol;
	}

	/**
	 * Null is written as an empty name, giving custom: alone. The pattern needs at least one
	 * character after the colon, so toCustomProtocol returns null for it, and neither null nor an
	 * empty name survives the round trip.
	 */
	public static String toAuxData(String customProtocol) {
		return "custom:" + (customProtocol == null ? "" : customProtocol);
	}

	/**
	 * The group captures everything after custom:, colons included; for example, custom:a:b gives
	 * a:b.
	 */
	public static String toCustomProtocol(String auxData) {
		Matcher m = imProtocolCustomPattern.matcher(auxData);
		if (m.matches()) {
			return m.group(1);
		} else {
			return null;
		}
	}
}
