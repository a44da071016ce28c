/*
 * Holds the entries of a deletion summary and, when built, caches the first entry's first label
 * and first detail along with the entry count.
 */
package jp.co.milarix.backup.model.declutter;

import java.util.List;

/****
 * 削除サマリのためのデータ保持変数定義
 * */
public class DeclutterSummary {

	public boolean ready;
	public boolean cancelled;
	/*エントリ一覧*/
	public List<DeclutterEntry> entries;

	/*一覧の一件目のラベル*/
	public String firstLabel;
	/*一覧の一件目の詳細*/
	public String firstDetail;
	/*一覧のエントリ数*/
	public int entryCount;
	
	public DeclutterSummary(List<DeclutterEntry> entries) {
		this.entries = entries;
		// The list must not be empty, because get(0) throws on an empty list; firstLabel or
		// firstDetail stays null when that entry has no labels or no details.
		DeclutterEntry firstEntry = entries.get(0);
		if (!firstEntry.labels.isEmpty()) {
			firstLabel = firstEntry.labels.get(0);
		}
		if (!firstEntry.details.isEmpty()) {
			firstDetail = firstEntry.details.get(0);
		}
		entryCount = entries.size();
		ready = true;
		cancelled = false;
	}
}
