package jp.co.milarix.backup.cloudapi;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.ReauthIOException;
import jp.co.milarix.backup.api.exception.ReauthUnexpectedException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.settings.SettingsId;

/**
 * クラウドストレージのファイル操作に関するAPIです。
 * <p>
 * 主に{@link CloudFile}型を操作するメソッドを定義します。
 */
public interface CloudApi {
	
	/**
	 * トークンを設定します。<br />
	 * 既に設定されている場合は上書きされます。
	 * @param token 取得済みアクセストークン
	 */
	public abstract void setToken(String token);

	/**
	 * 指定したフォルダ直下のファイル構成を取得します。
	 * 
	 * @param parent
	 * @return 指定したフォルダ直下のファイル一覧を返します
	 * @throws CloudException
	 * @throws CloudIOException
	 * @throws CloudIllegalStatusCodeException
	 */
	public abstract List<CloudFile> list(CloudFile parent)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定した親フォルダに、指定したファイルをアップロードかつ投稿します。
	 * 
	 * @param parent 親フォルダ
	 * @param file ファイル
	 * @return 投稿ファイル
	 * @throws CloudException
	 * @throws CloudIOException
	 * @throws CloudIllegalStatusCodeException
	 */
	CloudFile postFile(CloudFile parent, File file, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定したフォルダに指定したファイルをアップロードかつ投稿します。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、ファイルのアップロードを再試行します。
	 * @param parent 親フォルダ
	 * @param file ファイル
	 * @return 投稿ファイル
	 * @throws CloudException アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws CloudIOException 通信エラーによりアクセストークン更新に失敗しました
	 * @throws CloudIllegalStatusCodeException 更新後に有効期限切れ以外の要因で失敗しました
	 */
	CloudFile postFileAndReAuth(CloudFile parent, File file, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定したフォルダに指定したディレクトリを作成します。
	 * 
	 * @param parent 親フォルダ
	 * @param name ファイル名
	 * @return 作成したディレクトリ
	 * @throws CloudException
	 * @throws CloudIOException
	 * @throws CloudIllegalStatusCodeException
	 */
	public abstract CloudFile makeDirectory(CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定したフォルダにディレクトリを作成します。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、ディレクトリ作成を再試行します。<br />
	 * @param parent 親フォルダ
	 * @param name ファイル名
	 * @return 作成したディレクトリ
	 * @throws CloudException アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws CloudIOException 通信エラーによりアクセストークン更新に失敗しました
	 * @throws CloudIllegalStatusCodeException 更新後に有効期限切れ以外の要因で例外が発生しました
	 */
	public abstract CloudFile makeDirectoryAndReAuth(CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * ファイル、またはディレクトリを削除します。<br />
	 * @param file ファイル、またはディレクトリ
	 * @throws CloudException ファイルの削除に失敗しました
	 * @throws CloudIOException ファイルの削除通信に失敗しました
	 * @throws CloudIllegalStatusCodeException クラウド側のステータスコードが異常を示しました
	 */
	public abstract void removeFile(CloudFile file)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * ファイル、またはディレクトリを削除します。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、削除を再試行します。<br />
	 * @param file ファイル、またはディレクトリ
	 * @throws CloudException ファイルの削除に失敗しました
	 * @throws CloudIOException ファイルの削除通信に失敗しました
	 * @throws CloudIllegalStatusCodeException クラウド側のステータスコードが異常を示しました
	 */
	public abstract void removeFileAndReAuth(CloudFile file);

	/**
	 * 指定したフルパスをダウンロードします。
	 * 
	 * @param file ファイル
	 * @param saveTo 保存先
	 * @param listener ダウンロード途中経過取得リスナー
	 * @throws CloudException
	 * @throws CloudIOException
	 * @throws CloudIllegalStatusCodeException
	 */
	public abstract void download(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定したフルパスをダウンロードします。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、ダウンロードを再試行します。<br />
	 * @param file ファイル
	 * @param saveTo ダウンロード先
	 * @param listener ダウンロードリスナー
	 * @throws CloudException アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws CloudIOException 通信エラーによりアクセストークン更新に失敗しました
	 * @throws CloudIllegalStatusCodeException 更新後に有効期限切れ以外の要因で例外が発生しました
	 */
	public abstract void downloadAndReAuth(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定したフルパスをダウンロードします。<br />
	 * @param file ファイル
	 * @param saveTo ダウンロード先
	 * @param listener ダウンロードリスナー
	 * @throws LocalIOException ダウンロード先でのI/Oエラーが発生した場合
	 * @throws NetworkIOException リモートとの通信に失敗した場合
	 * @throws UnexpectedException 想定外のエラーが発生した場合
	 */
	public abstract SettingsId download_v2(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws LocalIOException, NetworkIOException, UnexpectedException;

	/**
	 * 指定したフルパスをダウンロードします。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、ダウンロードを再試行します。<br />
	 * @param file ファイル
	 * @param saveTo ダウンロード先
	 * @param listener ダウンロードリスナー
	 * @throws LocalIOException ダウンロード先でのI/Oエラーが発生した場合
	 * @throws NetworkIOException リモートとの通信に失敗した場合
	 * @throws ReauthIOException アクセストークンの再取得に失敗した場合
	 * @throws ReauthUnexpectedException 想定外の理由でアクセストークンの再取得に失敗した場合
	 * @throws UnexpectedException 想定外のエラーが発生した場合
	 */
	public abstract SettingsId downloadAndReAuth_v2(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws LocalIOException, NetworkIOException, ReauthIOException, ReauthUnexpectedException, UnexpectedException;

	/**
	 * クラウドのストレージ容量を取得します。
	 * 
	 * @return クラウドのストレージ容量
	 * @throws CloudException
	 * @throws CloudIOException
	 * @throws CloudIllegalStatusCodeException
	 */
	public abstract CloudSpaceInfo getCloudSpaceInfo()
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * クラウドのストレージ容量を取得します。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、容量の取得を再試行します。<br />
	 * @return クラウドのストレージ容量
	 * @throws CloudException アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws CloudIOException 通信エラーによりアクセストークン更新に失敗しました
	 * @throws CloudIllegalStatusCodeException 更新後に有効期限切れ以外の要因で例外が発生しました
	 */
	public abstract CloudSpaceInfo getCloudSpaceInfoAndReAuth()
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定した名前のディレクトリをparent指定下で検索します。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、一覧の取得を再試行します。<br />
	 * @param parent ディレクトリ
	 * @return 指定に合致したディレクトリ、存在しない場合はnull
	 * @throws CloudException アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws CloudIOException 通信エラーによりアクセストークン更新に失敗しました
	 * @throws CloudIllegalStatusCodeException 更新後に有効期限切れ以外の要因で例外が発生しました
	 */
	public abstract CloudFile checkExistDirectory(CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;

	/**
	 * 指定したディレクトリ直下のファイル構成を取得します。<br />
	 * アクセストークンの有効期限切れを検知した場合、アクセストークンを更新し、一覧の取得を再試行します。<br />
	 * @param parent ディレクトリ
	 * @return ディレクトリ直下のファイルリスト
	 * @throws CloudException アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws CloudIOException 通信エラーによりアクセストークン更新に失敗しました
	 * @throws CloudIllegalStatusCodeException 更新後に有効期限切れ以外の要因で例外が発生しました
	 */
	public abstract List<CloudFile> listAndReauth(CloudFile parent)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException;


}
