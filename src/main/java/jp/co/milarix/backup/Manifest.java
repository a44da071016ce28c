/*
 * Holds the custom permission name as a string constant.
 */
package jp.co.milarix.backup;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.co.milarix.backup.permission.C2D_MESSAGE";
	}
}
