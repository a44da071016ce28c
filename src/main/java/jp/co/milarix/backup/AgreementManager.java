/*
 * Records, for each terms-of-use document, which version the user agreed to, as an int in
 * preferences under a key that belongs to that document. Each constant is an anonymous subclass
 * that supplies only its key and its current version, and the shared methods below compare the
 * stored number with that version. A missing key means the user was never asked, 0 means refused,
 * and a positive number is the version agreed to. Raising a constant's version makes an older
 * agreement stale, so isAgreed returns false and needConfirm returns true until agree is called
 * again.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.milarix.util.Util;

/**
 * Subclasses supply only a key and a version; all reading and writing of preferences is done by
 * the concrete methods here.
 */
public abstract class AgreementManager {
	
	/** JS Backupの利用規約 */
	public static final AgreementManager JSBACKUP = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			// The key must stay the same across releases, because renaming it orphans the stored
			// value and every existing user looks as if they were never asked.
			return "consent_agreement_ver";
		}
		@Override
		protected int getCurrentVersion() {
			// Raising this number, say from 5 to 6, makes users who stored 5 count as not agreed,
			// and needConfirm asks them again.
			return 5;
		}
	};
	
	/** アプリバックアップの利用規約 */
	@Deprecated
	public static final AgreementManager APPDATA = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			return "pref_backup_agreement_ver";
		}
		@Override
		protected int getCurrentVersion() {
			return 2;
		}
	};
	
	/** APKバックアップの利用規約 */
	@Deprecated
	public static final AgreementManager APK = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			return "pref_apk_agreement_ver";
		}
		@Override
		protected int getCurrentVersion() {
			return 2;
		}
	};
	
	/** クラッシュログの利用規約 */
	@Deprecated
	public static final AgreementManager CRASHLOG = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			return "optin_agreement_ver";
		}
		@Override
		protected int getCurrentVersion() {
			return 3;
		}
	};
	
	/** クラッシュログ・KPIの利用規約 */
	public static final AgreementManager CRASHLOG_KPI = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			return "crashlog_kpi_agreement_ver";
		}
		@Override
		protected int getCurrentVersion() {
			return 2;
		}
	};
	
	/** JS3 EasyTransferの利用規約 */
	public static final AgreementManager JS3_EASYTRANSFER = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			return "pref_js3_easytransfer_ver";
		}
		@Override
		protected int getCurrentVersion() {
			return 4;
		}
	};
	
	/** クラウドマネージャー利用規約 */
	public static final AgreementManager CLOUDMANAGER = new AgreementManager() {
		@Override
		protected String getAgreedVersionKey() {
			return "pref_cloud_manager_agreement_ver";
		}
		@Override
		protected int getCurrentVersion() {
			return 3;
		}
	};

	/**
	 * プリファレンスに同意状態を持つキー文字列を取得する。
	 * @return プリファレンスキー文字列
	 */
	protected abstract String getAgreedVersionKey();
	
	/**
	 * この利用規約の現時点のバージョンを取得する。
	 * @return バージョン
	 */
	protected abstract int getCurrentVersion();
	
	/**
	 * 現時点のバージョンで同意しているかどうか。
	 * 同意したことがあっても、現時点のバージョンでなければ同意していないものとする。
	 * @param context
	 * @return true:同意している, false:同意していない
	 */
	public boolean isAgreed(Context context) {
		// getInt falls back to 0, so a missing key and a refusal both give false; a stored 4
		// against a current 5 also gives false.
		return Util.getPref(context).getInt(getAgreedVersionKey(), 0) == getCurrentVersion();
	}
	
	/**
	 * 利用規約への同意確認を必要とするかどうか。
	 * @param context
	 * @return true:必要としている, false:必要としていない 
	 */
	public boolean needConfirm(Context context) {
		// The key is read up to three times below, and each read uses the same default of 0.
		SharedPreferences pref = Util.getPref(context);
		// The contains check must come first: without it the default of 0 would make a never-asked
		// user look like one who refused, and they would never be prompted.
		if (!pref.contains(getAgreedVersionKey())) {
			// 同意したことがない場合確認が必要
			return true;
		} else if (pref.getInt(getAgreedVersionKey(), 0) <= 0) {
			// 拒否した場合は確認しない
			return false;
		} else {
			// 同意した場合でもバージョンが異なる場合は確認が必要
			return pref.getInt(getAgreedVersionKey(), 0) != getCurrentVersion();
		}
	}
	
	/**
	 * 利用規約に同意する。常に現時点バージョンとする。
	 * @param context
	 */
	public void agree(Context context) {
		// The value written is always the current version, so one agreement covers only that
		// version, and commit writes the value synchronously.
		Util.getPref(context).edit().putInt(getAgreedVersionKey(), getCurrentVersion()).commit();
	}
	
	/**
	 * 利用規約に同意しない。
	 * @param context
	 */
	public void disagree(Context context) {
		// 利用規約は1から始まるため0の場合拒否しているものとする
		Util.getPref(context).edit().putInt(getAgreedVersionKey(), 0).commit();
	}
	
	/**
	 * キーが存在するかどうか。
	 * @param context
	 * @return true:存在する, false:存在しない
	 */
	public boolean contains(Context context) {
		// A false result means the user never answered, which isAgreed cannot tell apart from a
		// refusal.
		return Util.getPref(context).contains(getAgreedVersionKey());
	}
	
	/**
	 * 利用規約キーをマネージャーから削除する。
	 * @param context
	 */
	public void purgeAgreement(Context context) {
		// After removal, needConfirm returns true again, as if the user had never been asked.
		Util.getPref(context).edit().remove(getAgreedVersionKey()).commit();
	}
	
}
