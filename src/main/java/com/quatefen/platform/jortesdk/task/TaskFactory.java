/*
 * Maps four known action strings to new Task instances. create is static, so the singleton from
 * getInstance is not needed to call it. Each call returns a fresh task, so times and a service set
 * for one run are not shared with the next.
 */
package com.quatefen.platform.jortesdk.task;

/**
 * {@link Task} の実装を生成します。
 */
public class TaskFactory {
    /** Singleton */
    private static TaskFactory instance;

    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static TaskFactory getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if(instance == null) {
            synchronized (TaskFactory.class) {
                if(instance == null) {
                    instance = new TaskFactory();
                }
            }
        }
        return instance;
    }

    private TaskFactory() {}

    /**
     * 指定アクションに応じた実装を取得します。
     * @param action アクション
     * @return {@link Task}の実装。該当しない場合は null
     */
    public static Task create(String action) {
        // A null or unknown action falls through every branch and returns null, so callers must
        // check the result.
        Task task = null;
        if("com.quatefen.platform.jortesdk.action.DAILY".equals(action)) {
            task = new DailyTask();
        } else if("com.quatefen.platform.jortesdk.action.SEND_USER_ATTRIBUTES".equals(action)) {
            task = new SendUserAttributesTask();
        } else if("com.quatefen.platform.jortesdk.action.MIGRATION".equals(action)) {
            task = new MigrationTask();
        } else if("com.quatefen.platform.jortesdk.action.CHECK_ENVIRONMENT".equals(action)) {
            task = new CheckEnvironmentTask();
        }
        return task;
    }
}
