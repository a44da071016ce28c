/*
 * Runs the subclass's execute() once after a delay on a one-thread ScheduledThreadPoolExecutor,
 * keeping at most one reservation pending. schedule() cancels first, re-enables the flag and tags
 * the queued task with a new generation number. The task runs only if its generation is still the
 * latest, and run() additionally requires the flag that cancel() clears. Every entry point is
 * synchronized on the instance, so execute() never overlaps schedule() or cancel().
 */
package jp.co.milarix.backup.pc.handlers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 単一タスクを遅延実行するクラス。<br>
 * 新たにスケジュールすると、予約済みのものは取り消される。
 *
 */
public abstract class SingleTaskDelayedExecutor implements Runnable {

    /**
     * 単一のタスクのみ実行可能なスレッドプール
     */
    private final ScheduledThreadPoolExecutor mSinglePool = new ScheduledThreadPoolExecutor(1);

    /**
     * 実行可能フラグ。 {@code true} の時のみ実行する
     */
    private volatile boolean mExecutable = true;

    /**
     * 予約の世代番号。最新の予約のみ実行する
     */
    private long mGeneration;


    /**
     * 指定時間後に遅延実行する
     *
     * @param delay 遅延実行時間
     * @param unit 時間の単位
     */
    public final synchronized void schedule(final long delay, final TimeUnit unit) {
        // Clearing the queue drops any earlier reservation before the new one is queued.
        cancel();

        mExecutable = true;
        // For example, scheduling twice makes the first task carry 1 while mGeneration becomes 2,
        // so if it was already dequeued it does nothing.
        final long generation = ++mGeneration;
        mSinglePool.schedule(new Runnable() {
            @Override
            public void run() {
                runIfCurrent(generation);
            }
        }, delay, unit);
    }

    /**
     * Synchronized, so a task that fires during schedule() or cancel() waits and then sees the
     * updated generation and flag.
     */
    private synchronized void runIfCurrent(final long generation) {
        if (generation == mGeneration) {
            run();
        }
    }

    /**
     * 遅延処理をキャンセルする。
     * 実行中のものは終了を待つ
     */
    public final synchronized void cancel() {
        // The flag stops a task already taken off the queue and waiting for the lock; the queue
        // clear drops tasks not yet started. The generation is not changed here.
        mExecutable = false;
        mSinglePool.getQueue().clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void run() {
        // Direct callers of run() are also gated by the flag; calling execute() directly bypasses
        // it.
        if (mExecutable) {
            // 遅延処理の実装
            execute();
        }
    }

    /**
     * 実行メソッド
     */
    public abstract void execute();

}
