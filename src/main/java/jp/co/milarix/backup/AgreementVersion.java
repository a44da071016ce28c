/*
 * Records, per consent topic, which agreement version the user accepted, as an int in the default
 * SharedPreferences under that topic's key. Each constant supplies its own key and current
 * version. isAgreed compares the stored value with the current one, saveVersion stores the current
 * one, and resetVersion stores 0. needsAgreement tells three cases apart: never recorded,
 * withdrawn, and agreed to an older version. Raising a constant's version makes every user with a
 * lower stored value need agreement again.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.milarix.common.ContextUtils;

public abstract class AgreementVersion {

	/**
	 * アプリケーションバージョンが変わっても以下の値をインクリメントしなければユーザーは改めて警告を受けない。
	 * 要は次のバージョンアップでユーザーに警告を出さない場合インクリメントしなくてもよい。
	 */
	public static final AgreementVersion CONSENT = new AgreementVersion() {

		@Override
		protected String getPrefKey() {
			return "consent_agreement_ver";
		}

		@Override
		protected int getVersion() {
			return 5;
		}

	};

	@Deprecated
	public static final AgreementVersion PREF_BACKUP = new AgreementVersion() {

		@Override
		protected String getPrefKey() {
			return "pref_backup_agreement_ver";
		}

		@Override
		protected int getVersion() {
			return 2;
		}

	};
	
	@Deprecated
	public static final AgreementVersion PREF_APK = new AgreementVersion() {

		@Override
		protected String getPrefKey() {
			return "pref_apk_agreement_ver";
		}

		@Override
		protected int getVersion() {
			return 2;
		}

	};

	@Deprecated
	public static final AgreementVersion OPTIN = new AgreementVersion() {
	
		@Override
		protected String getPrefKey() {
			return "optin_agreement_ver";
		}
	
		@Override
		protected int getVersion() {
			return 3;
		}
	
	};

	public static final AgreementVersion CRASHLOG_KPI = new AgreementVersion() {
		
		@Override
		protected String getPrefKey() {
			return "crashlog_kpi_agreement_ver";
		}
		
		@Override
		protected int getVersion() {
			return 2;
		}
		
	};
	
	public static final AgreementVersion JS3_EASYTRANSFER = new AgreementVersion() {
		
		@Override
		protected String getPrefKey() {
			return "pref_js3_easytransfer_ver";
		}
		
		@Override
		protected int getVersion() {
			return 4;
		}
		
	};

	public static final AgreementVersion CLOUD_MANAGER = new AgreementVersion() {
		
		@Override
		protected String getPrefKey() {
			return "pref_cloud_manager_agreement_ver";
		}
		
		@Override
		protected int getVersion() {
			return 3;
		}
	};
	
	public boolean isAgreed(Context context) {
		SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		// A missing key reads as 0, so both a never-recorded and a reset topic give false while
		// every version is above 0.
		return prefs.getInt(getPrefKey(), 0) == getVersion();
	}

	public boolean needsAgreement(Context context) {
		SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		// Example for CONSENT, whose version is 5: no key gives true, a stored 0 after
		// resetVersion gives false, a stored 4 gives true, and a stored 5 gives false.
		if (!prefs.contains(getPrefKey())) {
			// まだ一度も契約してない
			return true;
		} else if(prefs.getInt(getPrefKey(), 0) <= 0) {
			// 契約したことはあるけど消してる
			return false;
		} else {
			// バージョンが変わっているかで判断。
			return prefs.getInt(getPrefKey(), 0) != getVersion();
		}
	}

	/**
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	public void saveVersion(Context context) {
		ContextUtils.getDefaultPrefs(context).edit()
				.putInt(getPrefKey(), getVersion()).commit();
	}

	/**
	 * Writing 0 rather than removing the key keeps hasRecord true and makes needsAgreement return
	 * false, so a withdrawn user is not prompted the way a new user is.
	 */
	public void resetVersion(Context context) {
		ContextUtils.getDefaultPrefs(context).edit().putInt(getPrefKey(), 0)
				.commit();
	}

	public boolean hasRecord(Context context) {
		SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		return prefs.contains(getPrefKey());
	}
	
	/** preference のキー */
	protected abstract String getPrefKey();

	/** 同意済みとみなすバージョン */
	protected abstract int getVersion();
}
