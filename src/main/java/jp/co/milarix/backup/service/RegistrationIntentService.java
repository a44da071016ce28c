/*
 * Fetches a GCM instance ID token for sender_id, stores it through JS3Model, subscribes it to
 * every topic in TOPIC_NAMES, and records success or failure with JS3Model.updateRegistration. A
 * local broadcast named registrationComplete is sent after either outcome, so listeners must query
 * the registration state rather than assume success.
 */
package jp.co.milarix.backup.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

public class RegistrationIntentService extends IntentService {

    /** 購読するトピック */
    private static final String[] TOPIC_NAMES = new String[] { "global" };

    public RegistrationIntentService() {
        super("RegIntentService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        try {

            // InstanceIDの取得
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O, which is why it runs on the IntentService worker
            // thread.
            String token = instanceID.getToken(
                    getString(R.string.sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);

            // サーバーへ送信
            sendTokenToServer(token);

            // トピックへ登録
            subscribeTopics(token);

            // 登録状態を更新
            JS3Model.updateRegistration(getApplicationContext(), true);
        } catch (Exception e) {
            // Any failure in the token, storage or subscription steps marks registration as false,
            // even if earlier steps already succeeded.
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            JS3Model.updateRegistration(getApplicationContext(), false);
        }

        //完了通知
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

    /**
     * トークンをサーバーへ送信する
     *
     * @param token tokenID
     * @throws IOException IOException
     */
    private void sendTokenToServer(String token) throws IOException {
        JS3Model model = new JS3Model();
        // updateToken runs only when a token is already held; saveToken and save follow in every
        // case.
        if (model.hasToken(getApplicationContext())) {
            model.updateToken(token);
        }
        model.saveToken(token);
        model.save();
    }

    /**
     * トピックに登録
     *
     * @param token tokenID
     * @throws IOException IOException
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPIC_NAMES) {
            // Each topic is subscribed as /topics/<name>, which here is /topics/global.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
