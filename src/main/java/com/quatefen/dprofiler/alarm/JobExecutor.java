package com.quatefen.dprofiler.alarm;

import android.content.Context;
import android.content.Intent;

/**
 * アラームから起動する定期ジョブを実装する為のインタフェース
 */
public interface JobExecutor {
	/**
	 * Intentパラメータをロードするクラスが実装するインタフェース。 各ジョブに応じた実装をJobExecutorは保持する
	 */
	interface IntentReader {
		/**
		 * Intentを読み込み変数に割り当てる。
		 * @param intent Intent
		 */
		void read(Intent intent);
	}

	/**
	 * パラメータ読み込みを行う
	 * @param context Context
	 * @param intent アラームのIntent
	 * @return Intent読み込み後のIntentReader
	 */
	IntentReader createParams(Context context, Intent intent);

	/**
	 * ジョブを実行する
	 * @param context Context
	 * @param jobParam createParamsで実行ワークのIntentに合わせて生成されたIntentReader
	 * @return 処理結果ステータス
	 * @throws JobException 処理中でエラーが発生したが再試行不可能
	 * @throws RetryableException 処理中でエラーが発生したが再試行可能
	 */
	int execute(Context context, IntentReader jobParam) throws JobException, RetryableException;

	/**
	 * ジョブの実行に失敗した場合にスローする
	 */
	@SuppressWarnings("serial")
	final class JobException extends Exception {

		public JobException() {
			super();
		}

		public JobException(String detailMessage) {
			super(detailMessage);
		}

		public JobException(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * 再試行可能なジョブの実行に失敗した場合にスローする
	 */
	@SuppressWarnings("serial")
	final class RetryableException extends Exception {
		/** リトライカウント */
		public int retryCount = 0;

		/**
		 * retryCount starts at 0; the jobs shown set it afterwards from the retry_count of the run
		 * that failed.
		 */
		public RetryableException() {
			super();
		}

		/**
		 * The jobs shown wrap every exception from their main body this way, keeping it as the
		 * cause.
		 */
		public RetryableException(Throwable throwable) {
			super(throwable);
		}
	}
}
