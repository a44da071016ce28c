package jp.co.milarix.backup;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
