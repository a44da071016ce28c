/*
 * Stores user profile attributes locally and asks DprofilerReceiver to transmit them. The setters
 * write through saveAttribute, which skips the write when the stored value is unchanged, updates
 * an existing key, or inserts a new one. save only sends the transmit broadcast. The public
 * setAttribute and removeValue ignore keys equal to a reserved attribute name, so the advertising
 * id and start time are written only through their own setters.
 */
package com.quatefen.dprofiler.ads.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quatefen.dprofiler.DprofilerReceiver;
import com.quatefen.dprofiler.DprofilerUserAttributeManager;
import com.quatefen.dprofiler.database.UserAttributes;

/**
 * プロファイル管理マネージャ
 */
public final class UserAttributeManagerImpl implements DprofilerUserAttributeManager {
  /** Context */
  private final Context context;

  /**
   * 初期化
   * @param context Context
   */
  public UserAttributeManagerImpl(Context context) {
    this.context = context;
  }

  @Override
  public final DprofilerUserAttributeManager setAdvertisingId(String advertisingId) {
    // Calls saveAttribute directly and so bypasses the reserved-key filter in setAttribute,
    // passing removable as false.
    saveAttribute(UserAttributes.AttributeName.ADVERTISING_ID.value(), advertisingId, false);
    return this;
  }

  @Override
  public final DprofilerUserAttributeManager setStartTime(long startTime) {
    // The start time is written only once; later calls keep the first stored value.
    if (!UserAttributes.hasAttribute(context, UserAttributes.AttributeName.START_TIME_MILLIS.value())) {
      saveAttribute(UserAttributes.AttributeName.START_TIME_MILLIS.value(), String.valueOf(startTime), false);
    }
    return this;
  }

  @Override
  public final DprofilerUserAttributeManager setAttribute(String key, String value) {
    // An empty key, or one over 250 characters, throws instead of failing quietly.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("key was empty");
    }
    if (key.length() > 250) {
      throw new IllegalArgumentException("key to long");
    }

    // 予約キーは認識されない
    UserAttributes.AttributeName name = UserAttributes.AttributeName.valueOfSelf(key);
    // A reserved key returns without error, so the caller cannot tell an ignored key from a stored
    // one.
    if (name != null && key.equals(name.value())) {
      return this; // ignore
    }

    // Passes removable as null, leaving that choice to insertAttribute.
    saveAttribute(key, value, null);
    return this;
  }

  /**
   * プロファイル値を削除する。
   * @param key 属性キー
   * @return 自身
   */
  @Override
  public final DprofilerUserAttributeManager removeValue(String key) {
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("key was empty");
    }
    if (key.length() > 250) {
      throw new IllegalArgumentException("key to long");
    }

    // 予約キーは認識されない
    UserAttributes.AttributeName name = UserAttributes.AttributeName.valueOfSelf(key);
    if (name != null && key.equals(name.value())) {
      return this; // ignore
    }

    // A missing key and a deletion exception are both absorbed, and the method returns this in
    // every case so calls can chain.
    try {
      int result = UserAttributes.deleteRemovableAttribute(context, key);
      if (result == 0) {
        // already deleted.
        Log.isLoggable("dprofiler-user_attr", Log.DEBUG);
      }
    } catch (Exception e) {
      Log.isLoggable("dprofiler-user_attr", Log.ERROR);
    }
    return this;
  }

  /**
   * プロファイルを保存する。
   */
  @Override
  public final void save() {
    // ブロードキャストを送出
    Intent intent = new Intent(context, DprofilerReceiver.class);
    // Each setter has already written its attribute, so this only triggers the sending of what is
    // stored.
    intent.setAction("com.quatefen.dprofiler.ACTION_ATTRIBUTES_TRANSMIT");
    context.sendBroadcast(intent);
  }

  /**
   * ユーザ属性を保存する
   * @param key 属性キー
   * @param value 属性値
   * @param removable value時、削除可否の指定（null可）
   * @return 成否
   */
  private boolean saveAttribute(String key, String value, Boolean removable) {
    boolean result = true;
    try {
      // A non-zero code from checkKey rejects the key before any other database access.
      if (UserAttributes.checkKey(key) != 0) {
        result = false;
        if (Log.isLoggable("dprofiler-user_attr", Log.DEBUG)) {
          new StringBuilder()
              .append("UserAttributeManagerImpl failed to accept attribute key=")
              .append(key)
              .append(", value=")
              .append(value);
        }
      } else {
        boolean insert;
        if (UserAttributes.hasAttribute(context, key)) {
          String oldValue = UserAttributes.getAttributeValue(context, key);
          // Equal values, both null included, return true without a write.
          if (oldValue == null ? value == null : oldValue.equals(value)) {
            return true;
          }
          // An update counts as success only if at least one row changed; an insert only if it
          // returned a non-null result.
          insert = UserAttributes.updateAttribute(context, key, value) > 0;
        } else {
          insert = UserAttributes.insertAttribute(context, key, value, removable) != null;
        }
        if (insert) {
          if (Log.isLoggable("dprofiler-user_attr", Log.DEBUG)) {
            new StringBuilder()
                .append("UserAttributeManagerImpl attribute accepted key=")
                .append(key)
                .append(", value=")
                .append(value);
          }
        } else {
          result = false;
          if (Log.isLoggable("dprofiler-user_attr", Log.DEBUG)) {
            new StringBuilder()
                .append("UserAttributeManagerImpl failed to accept attribute key=")
                .append(key)
                .append(", value=")
                .append(value);
          }
        }
      }
    } catch (Exception e) {
      // A storage exception becomes a false result instead of propagating to the setter.
      result = false;
      if (Log.isLoggable("dprofiler-user_attr", Log.ERROR)) {
        new StringBuilder()
            .append("UserAttributeManagerImpl failed to accept attribute key: ")
            .append(key)
            .append(" value: ")
            .append(value);
      }
    }
    // The public setters discard this result.
    return result;
  }
}
