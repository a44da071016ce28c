/*
 * Writes plain-text records of a backup or restore run under /sdcard/jsbackup/temp. The status,
 * history and result files are opened in append mode and get one value per CRLF-terminated line,
 * often between marker lines such as #START/#END or #RESULT_START/#RESULT_END. The *_end and error
 * files are recreated on every call and hold either the word cancel or an exception report. One
 * shared instance is reached through getInstance, and start and end must both be called before
 * backupProcessStatusWrite, which prints their times. Every public method catches its own
 * exceptions and only prints the stack trace, so callers never see a write failure.
 */
package jp.co.milarix.backup.test.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;

public class BackupLog {
	/**
	 * Created lazily on the first getInstance call and then kept for the life of the class;
	 * nothing resets it.
	 */
	private static BackupLog instance = null;
	/**
	 * Set by start and end and null until then; formatting a null date in backupProcessStatusWrite
	 * throws, and that method's catch reduces the throw to a printed stack trace.
	 */
	private Date startDate;
	private Date endDate;
	
	private BackupLog () {
	}
	
	public static BackupLog getInstance() {
		if (instance == null) {
			instance = new BackupLog();
		}
		return instance;
	}
	
	public void start() {
		startDate = new Date();
	}
	
	public void end() {
		endDate = new Date();
	}
	/**
	 * バックアップ本処理ステータス情報保存用
	 */
	public void backupProcessStatusWrite(HistoryDetailDto dto) {
		try {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The true argument appends, so each call adds one #START to #END block after any
			// blocks already in the file.
			FileWriter writer = new FileWriter("/sdcard/jsbackup/temp/backup_process_status.txt", true);
			try {
			writer(writer, "#START");
			writer(writer, sdfDate.format(startDate));
			writer(writer, sdfDate.format(endDate));
			// Each field takes one line and a null field becomes an empty line through the writer
			// overloads, so every complete block has nine lines counting both markers.
			writer(writer, dto.dataSize);
			writer(writer, dto.dataType);
			writer(writer, dto.dataCount);
			writer(writer, dto.resultFlag);
			writer(writer, dto.resultMessage);
			// #ENDの出力
			writer(writer, "#END");
			
			writer.flush();
			} finally {
				// Closing in finally releases the file even when a write or date format throws
				// part-way through a block.
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * バックアップ本処理ステータス情報保存用：バックアップ終了時
	 */
	public void backupProcessStatusResultWrite(long startTime, Date endDate) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		Calendar startCalendar = Calendar.getInstance();
		// The start arrives as epoch milliseconds and the end as a Date, but both print in the
		// same yyyy/MM/dd HH:mm:ss form in the default time zone.
		startCalendar.setTimeInMillis(startTime);

		try {
			FileWriter writer = new FileWriter("/sdcard/jsbackup/temp/backup_process_status.txt", true);
			// Appends a four-line result block to the same file that backupProcessStatusWrite
			// fills, after whatever blocks are already there.
			writer(writer, "#RESULT_START");
			writer(writer, sdfDate.format(startCalendar.getTime()));
			writer(writer, sdfDate.format(endDate));
			writer(writer, "#RESULT_END");
			
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * バックアップ履歴保存用
	 */
	public void backupHistoryWrite(HistoryDto dto) {
		try {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(dto.startDatetime);
			Calendar endCalendar = Calendar.getInstance();
			// The end time is derived rather than stored: startDatetime plus elapsedTime, so
			// 1,000,000 ms plus 2,500 ms prints a time 2.5 seconds later, with the half second
			// dropped by the format.
			endCalendar.setTimeInMillis(dto.startDatetime + dto.elapsedTime);
			
			FileWriter writer = new FileWriter("/sdcard/jsbackup/temp/backup_history.txt", true);
			// Each call writes nine unmarked lines; with no markers, records in this file are told
			// apart only by that fixed count.
			writer(writer, sdfDate.format(startCalendar.getTime()));
			writer(writer, sdfDate.format(endCalendar.getTime()));
			writer(writer, dto.fileName);
			writer(writer, dto.backupType);
			writer(writer, dto.storageType);
			//バックアップファイル有/無フラグ設定
			writer(writer, dto.fileExistFlag);
			//バックアップファイルサイズ設定
			writer(writer, dto.fileSize);
			//処理完了ステータス設定
			writer(writer, dto.resultFlag);
			//エラーメッセージ設定
			writer(writer, dto.resultMessage);
			
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * バックアップ処理終了情報保存用(ユーザー処理キャンセルの場合：backup_process_end.txt ファイル作成用）
	 */
	public void backupProcessCancelWrite() {
		try {
			// PrintWriter on a File creates or truncates the file, so this replaces any earlier
			// end record; the word has no line terminator.
			PrintWriter w = new PrintWriter(new File("/sdcard/jsbackup/temp/backup_process_end.txt"));
			w.print("cancel");
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * バックアップ処理終了情報保存用(backup_process_end.txt ファイル作成用：メッセージ・例外クラス・スタックトレースの出力対応版）
	 */
	public void backupProcessEndWrite(Exception ex) {
		try {
			PrintWriter w = new PrintWriter(new File("/sdcard/jsbackup/temp/backup_process_end.txt"));
			// A null argument still creates or empties the file and leaves it with no content.
			if (ex != null) {
				w.println("メッセージ:" + ex.getMessage());
				w.println("例外クラス:" + ex.getClass().getName());
				w.println("スタックトレース:");
				ex.printStackTrace(w);
			}
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * バックアップ処理終了情報保存用(backup_process_end.txt ファイル作成用：メッセージ・例外クラス・スタックトレースの出力対応版）
	 */
	public void backupProcessEndWrite(Throwable ex) {
		// Writes the same output as the Exception overload; Java picks that overload for Exception
		// arguments and this one for other Throwables such as Errors.
		try {
			PrintWriter w = new PrintWriter(new File("/sdcard/jsbackup/temp/backup_process_end.txt"));
			if (ex != null) {
				w.println("メッセージ:" + ex.getMessage());
				w.println("例外クラス:" + ex.getClass().getName());
				w.println("スタックトレース:");
				ex.printStackTrace(w);
			}
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * バックアップ処理終了情報保存用(test_tool_error.txtファイル作成用） ※テストツール側で出力されるエラーの捕捉用
	 */
	public void errorWrite(Throwable ex) {
		try {
			// Writes the same report format as backupProcessEndWrite but to a separate file, which
			// is overwritten on every call.
			String errorPath = "/sdcard/jsbackup/temp/test_tool_error.txt";
			PrintWriter w = new PrintWriter(new File(errorPath));
			if (ex != null) {
				w.println("メッセージ:" + ex.getMessage());
				w.println("例外クラス:" + ex.getClass().getName());
				w.println("スタックトレース:");
				ex.printStackTrace(w);
			}
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * リストア処理終了情報保存用(recovery_process_end.txt ファイル作成用）
	 */
	public void restoreProcessCancelWrite() {
		try {
			// Restore counterpart of backupProcessCancelWrite, with the same overwrite and the
			// same missing line terminator.
			PrintWriter w = new PrintWriter(new File(
					"/sdcard/jsbackup/temp/recovery_process_end.txt"));
			w.print("cancel");
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * リストア処理終了情報保存用(recovery_process_end.txt ファイル作成用：メッセージ・例外クラス・スタックトレースの出力対応版）
	 */
	public void restoreProcessEndWrite(Exception ex) {
		try {
			PrintWriter w = new PrintWriter(new File(
					"/sdcard/jsbackup/temp/recovery_process_end.txt"));
			if (ex != null) {
				w.println("メッセージ:" + ex.getMessage());
				w.println("例外クラス:" + ex.getClass().getName());
				w.println("スタックトレース:");
				ex.printStackTrace(w);
			}
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * リストア処理終了情報保存用(recovery_process_end.txt ファイル作成用：メッセージ・例外クラス・スタックトレースの出力対応版）
	 */
	public void restoreProcessEndWrite(Throwable ex) {
		// Same output as the Exception overload above; overload resolution picks this one only for
		// Throwables that are not Exceptions.
		try {
			PrintWriter w = new PrintWriter(new File(
					"/sdcard/jsbackup/temp/recovery_process_end.txt"));
			if (ex != null) {
				w.println("メッセージ:" + ex.getMessage());
				w.println("例外クラス:" + ex.getClass().getName());
				w.println("スタックトレース:");
				ex.printStackTrace(w);
			}
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * リストア実行結果用
	 */
	public void restoreResultWrite(HistoryDetailDto dto) {
		try {
			// Appended on each call as a ten-line block: identifiers first, then the result fields
			// of the backup status block, with no times.
			FileWriter writer = new FileWriter("/sdcard/jsbackup/temp/recovery_result.txt", true);
			writer(writer, "#START");
			writer(writer, dto.id);
			writer(writer, dto.uid);
			writer(writer, dto.dataGroupType);
			writer(writer, dto.dataType);
			writer(writer, dto.dataCount);
			writer(writer, dto.dataSize);
			writer(writer, dto.resultFlag);
			writer(writer, dto.resultMessage);
			writer(writer, "#END");
			
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * リストアログ保存用（リストア中）
	 * 
	 * @param message メッセージ
	 * @param data リストアデータの配列
	 */
	public void restoreLog(String message, Object... data) {
		// Formats the current time and hands it to the three-argument overload, so blocks from
		// both overloads have the same layout.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String nowDate = f.format(new Date());
		restoreLog(nowDate, message, data);
	}
	
	/**
	 * リストアログ保存用（リストア中）
	 * 
	 * @param nowDate 日時
	 * @param message メッセージ
	 * @param data リストアデータの配列
	 */
	public void restoreLog(String nowDate, String message, Object... data) {
		try {
			FileWriter writer = new FileWriter("/sdcard/jsbackup/temp/recovery_process_status.txt", true);
			try {
			
			writer(writer, "#START");
			// 日時
			writer(writer, nowDate);
			// メッセージ
			writer(writer, message);
			// データ
			if (data != null) {
				// Joins the items into one line, e.g. (3, "a") gives 3,a; an empty array, as when
				// no data arguments are passed, still writes an empty line, while a null array
				// writes no data line.
				StringBuffer sb = new StringBuffer();
				for (Object item : data) {
					// The length check puts a comma before every item except the first.
					if (sb.length() != 0) {
						sb.append(",");
					}
					// Elements must be non-null, since toString is called on each one.
					sb.append(item.toString());
				}
				writer(writer, sb.toString());
			}
			writer(writer, "#END");
			
			writer.flush();
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * リストアログ保存用（リストア終了時）
	 * 
	 * @param message メッセージ
	 * @param data 解凍処理のリストア件数配列
	 */
	public void restoreEndLog(String message, Object... data) {
		try {
			FileWriter writer = new FileWriter("/sdcard/jsbackup/temp/recovery_process_status.txt", true);
			
			writer(writer, "#RESULT_START");
			// メッセージ
			writer(writer, message);
			// 解凍処理のリストア件数
			if (data != null && data.length == 1) {
				// The count line is written only when exactly one item is passed; with none or
				// several, the block has only its three lines of markers and message.
				writer(writer, data[0].toString());
			}
			writer(writer, "#RESULT_END");
			
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Boxed numbers are passed on as decimal text, e.g. Long 2048 becomes 2048 followed by CR LF;
	 * null becomes an empty line.
	 */
	private void writer(FileWriter writer, Long value) throws IOException {
		if (value == null) {
			writer(writer, "");
		} else {
			writer(writer, String.valueOf(value));
		}
	}
	
	private void writer(FileWriter writer, Integer value) throws IOException {
		if (value == null) {
			writer(writer, "");
		} else {
			writer(writer, String.valueOf(value));
		}
	}
	
	/**
	 * Every line of every appended file passes through here, so a change to the null handling or
	 * to the CRLF terminator changes all of those file formats at once.
	 */
	private void writer(FileWriter writer, String value) throws IOException {
		String s = (value == null) ? "" : value;
		writer.write(s + "\r\n");
	}

}
