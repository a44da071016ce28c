/*
 * Holds the backed-up data of one contact in a duplicate list as parallel lists of display
 * strings, one list per kind of contact field. All fields except deleteTarget are final references
 * set once in the constructor. deleteTarget is the only value meant to change afterwards, as the
 * user checks the row.
 */
package jp.co.milarix.backup.model.declutter;

import java.util.List;

/****
 * 重複した連絡先の一件分のデータ保持変数定義
 * */
public class DeclutterEntry {

	/*バックアップ上のraw contactのID*/
	public final Long rawContactId;
	/*表示名(一件目が一覧のラベル)*/
	public final List<String> labels;
	/*読み(一件目が一覧の詳細)*/
	public final List<String> details;
	/**
	 * Like the fields below, this holds one field kind's display strings, which may be several
	 * values for one contact.
	 */
	public final List<String> relations;
	public final List<String> nicknames;
	public final List<String> events;
	public final List<String> phoneNumbers;
	public final List<String> organizations;
	public final List<String> postalAddresses;
	public final List<String> mailAddresses;
	public final List<String> sipAddresses;
	public final List<String> webSites;
	public final List<String> notes;
	/*削除対象か(画面のチェックで変わる)*/
	public boolean deleteTarget;

	public DeclutterEntry(Long rawContactId, List<String> labels, List<String> details,
			List<String> relations, List<String> nicknames, List<String> events,
			List<String> phoneNumbers, List<String> organizations, List<String> postalAddresses,
			List<String> mailAddresses, List<String> sipAddresses, List<String> webSites,
			List<String> notes, boolean deleteTarget) {
		// The constructor assigns the passed lists directly without copying them, so later changes
		// to a passed list show through this entry.
		this.rawContactId = rawContactId;
		this.labels = labels;
		this.details = details;
		this.relations = relations;
		this.nicknames = nicknames;
		this.events = events;
		this.phoneNumbers = phoneNumbers;
		this.organizations = organizations;
		this.postalAddresses = postalAddresses;
		this.mailAddresses = mailAddresses;
		this.sipAddresses = sipAddresses;
		this.webSites = webSites;
		this.notes = notes;
		this.deleteTarget = deleteTarget;
	}
}
