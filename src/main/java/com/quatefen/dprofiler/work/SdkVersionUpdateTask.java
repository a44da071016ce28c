package com.quatefen.dprofiler.work;

import android.content.Context;
import android.content.Intent;
import android.support.v4.os.ResultReceiver;

import com.quatefen.dprofiler.alarm.ImmediateJob;
import com.quatefen.dprofiler.database.UserAttributes;

/**
 * SDK更新時の移行タスク.
 * <p>
 * 古い版が重ねて登録したユーザ属性を整理し、終わったことを依頼元の ResultReceiver に返します。
 * </p>
 */
public final class SdkVersionUpdateTask extends ImmediateJob {

    @Override
    protected IntentReader newParams() {
        return new MigrationParams();
    }

    @Override
    public int execute(Context context, IntentReader jobParam) {
        int result = 0;
        try {
            UserAttributes.deleteDuplicateAttributes(context);
        } catch (RuntimeException e) {
            result = -1;
        } finally {
            ResultReceiver receiver = ((MigrationParams) jobParam).receiver;
            if (receiver != null) {
                receiver.send(result, null);
            }
        }
        return result;
    }

    public static final class MigrationParams extends EmptyParams {
        /** 完了を返す先 */
        public ResultReceiver receiver;

        @Override
        public void read(Intent intent) {
            receiver = intent == null ? null : (ResultReceiver) intent.getParcelableExtra("result_receiver");
        }
    }
}
