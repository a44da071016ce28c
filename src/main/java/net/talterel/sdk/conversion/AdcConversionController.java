/*
 * Keeps one conversion record per ad in a private SharedPreferences file named by a fixed prefix
 * plus the app ID, and decides when each record is reported. saveConversionData builds a record
 * from an AdcAdData and overwrites any earlier one for the same articleId, while
 * updateInstalledFlag and isConversionSent read that record back. sendConversionData walks every
 * stored record and passes each pending one through an install check, a two-hour wait for paid ads
 * and an action-type check before handing it to ConversionTask. Each method writes through
 * storeConversionData, and the synchronized methods share the class lock.
 */
package net.talterel.sdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.talterel.sdk.AdFetcher;
import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.model.AdcAdData;
import net.talterel.sdk.model.AdcConversionData;
import net.talterel.sdk.task.ConversionTask;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;
import net.talterel.sdk.util.SerializationUtil;
import net.talterel.sdk.util.StringUtil;

/**
 * コンバージョンデータの保存・送信を管理します。
 */
public final class AdcConversionController implements AdFetcher{

    /**
     * 課金済みかをlocalへ確認します。
     * @param adData
     * @param appInfo
     * @return true:コンバージョン送信済
     */
    public static boolean isConversionSent(AdcAdData adData, AdcAppInfo appInfo) {
        
        // Every method here rebuilds this same file name, so changing the prefix or the app ID
        // makes all earlier records unreachable.
        StringBuffer settingsFileName = new StringBuffer("__TALTEREL_CONVERSION_DATA__");
        settingsFileName.append(appInfo.getAppId());
        Logger.logDebug("CONVERSION_PREFERRENCES_FILE_NAME:"+settingsFileName.toString());
        
        Context context = DeviceHelper.getContext();
        SharedPreferences settings = context.getSharedPreferences(settingsFileName.toString(), Context.MODE_PRIVATE);
        
        // Records are keyed by articleId; a missing key yields null, which the emptiness check
        // below turns into a false result.
        String deserializeStr = settings.getString(adData.getArticleId(), null);
        
        if (!StringUtil.isEmpty(deserializeStr)) {
            try {
                AdcConversionData oldCvData = (AdcConversionData) SerializationUtil.deserialize(deserializeStr);
                // Only a stored record whose sent flag is set gives true; a record that exists but
                // is not yet sent falls through to false.
                if (oldCvData.isConversionSent()) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // A record that cannot be deserialized is logged and treated as not sent; only
                // ClassNotFoundException is caught here.
                Logger.logError("AdcConversionController error:" + e);
            }
        }

        return false;
    }

    /**
     * key articleId のインストールフラグをupdateする
     */
    public static boolean updateInstalledFlag(AdcAdData adData, AdcAppInfo appInfo) {

        StringBuffer settingsFileName = new StringBuffer("__TALTEREL_CONVERSION_DATA__");
        settingsFileName.append(appInfo.getAppId());
        Logger.logDebug("CONVERSION_PREFERRENCES_FILE_NAME:"+settingsFileName.toString());
        
        Context context = DeviceHelper.getContext();
        SharedPreferences settings = context.getSharedPreferences(settingsFileName.toString(), Context.MODE_PRIVATE);

        // The return value means "a readable record exists for this articleId", not "the flag was
        // changed".
        String deserializeStr = settings.getString(adData.getArticleId(), null);
        
        if (!StringUtil.isEmpty(deserializeStr)) {
            try {
                AdcConversionData oldCvData = (AdcConversionData) SerializationUtil.deserialize(deserializeStr);
                // Only a stored false flipped by an incoming true is written. For example, stored
                // false with ad true updates the record, while stored true or ad false leaves it
                // untouched.
                if (!oldCvData.isInstalled() && adData.isInstalled()) {
                    Logger.logDebug("update installed flag:" + oldCvData.getArticleId());
                    oldCvData.setInstalled(true);
                    // Setting the install time here starts the two-hour wait that
                    // sendConversionData applies to paid records, and the stored action type is
                    // replaced by the ad's current one.
                    oldCvData.setFirstInstallTime(new Date().getTime());
                    oldCvData.setConversionActionType(adData.getConversionActionType());
                    storeConversionData(oldCvData, appInfo);
                }
            } catch (ClassNotFoundException e) {
                Logger.logError(e.getLocalizedMessage());
                return false;
            }
            // Reached both when the flag was updated and when nothing needed changing.
            return true;
        }

        // No stored record for this articleId.
        return false;
    }

    /**
     * localにコンバージョンデータを保存します。
     * @param adData
     */
    public static synchronized void saveConversionData(AdcAdData adData, AdcAppInfo appInfo) {

        Logger.logDebug("saveConversionData:" + adData.toString());

        // A new record is built each time, so saving again for the same articleId replaces the old
        // record, resetting its sent flag and install time.
        AdcConversionData cvData = new AdcConversionData();
        cvData.setArticleId(adData.getArticleId());
        cvData.setPrice(adData.getPrice());
        cvData.setPackageName(adData.getAppSearcher());
        cvData.setInstalled(adData.isInstalled());
        // An ad that is already installed when saved is marked as sent at once, so
        // sendConversionData will skip it; its install time stays 0.
        if (adData.isInstalled()) {
            cvData.setConversionSent(true);
        }
        cvData.setConversionActionType(adData.getConversionActionType());

        storeConversionData(cvData, appInfo);
    }

    
    public static synchronized void storeConversionData(AdcConversionData cvData, AdcAppInfo appInfo) {
        StringBuffer settingsFileName = new StringBuffer("__TALTEREL_CONVERSION_DATA__");
        settingsFileName.append(appInfo.getAppId());
        Logger.logDebug("CONVERSION_PREFERRENCES_FILE_NAME:"+settingsFileName.toString());

        Context context = DeviceHelper.getContext();
        SharedPreferences settings = context.getSharedPreferences(settingsFileName.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // コンバージョンデータを保存（articleId をkeyとする）
        String serializeStr = SerializationUtil.serialize(cvData);
        // putString replaces any existing value under this articleId.
        editor.putString(cvData.getArticleId(), serializeStr);

        // commit writes synchronously, unlike apply, so the record is on disk when this method
        // returns.
        editor.commit();

    }

    /**
     * コンバージョンデータをサーバーに送信します。
     * 
     */
    public static synchronized void sendConversionData(AdcAppInfo appInfo) {

        Logger.logDebug("sendConversionData start.");

        StringBuffer settingsFileName = new StringBuffer("__TALTEREL_CONVERSION_DATA__");
        settingsFileName.append(appInfo.getAppId());
        Logger.logDebug("CONVERSION_PREFERRENCES_FILE_NAME:"+settingsFileName.toString());
        
        Context context = DeviceHelper.getContext();
        SharedPreferences settings = context.getSharedPreferences(settingsFileName.toString(), Context.MODE_PRIVATE);

        // Every key in the file is treated as a serialized conversion record written by
        // storeConversionData.
        Map<String, ?> cvMap = settings.getAll();
        for (Map.Entry<String, ?> cvEntrySet : cvMap.entrySet()) {
            Object serializeObj = cvEntrySet.getValue();

            try {

                // The cast to String relies on storeConversionData being the only writer of this
                // file.
                AdcConversionData cvData = (AdcConversionData) SerializationUtil.deserialize((String) serializeObj);

                Logger.logDebug("cv obj:" + cvData.toString());
                // すでに課金済みの場合
                if (cvData.isConversionSent()) {
                    // Records already sent, or marked sent without sending, are never
                    // reconsidered.
                    continue;
                }
                // インストールチェック
                if (!cvData.isInstalled()) {
                    // A record whose package is still not installed is left unchanged and is
                    // checked again on the next call.
                    boolean installFlg = DeviceHelper.isPackageInstalled(cvData.getPackageName());
                    if (!installFlg) {
                        continue;
                    }
                    // This change is only in memory; it reaches storage only if a later branch
                    // calls storeConversionData.
                    cvData.setInstalled(installFlg);
                }
                // 有料コンバージョンの場合は、インストール後2時間後にレポート送信
                if (cvData.getPrice() > 0) {
                    // On the first pass after install a paid record only gets its install time
                    // stored and is skipped, so it can be sent at the earliest on a later call.
                    if (cvData.getFirstInstallTime() == 0) {
                        cvData.setFirstInstallTime(new Date().getTime());
                        storeConversionData(cvData, appInfo);
                        // インストール後は、スルー
                        continue;
                    } else {
                        Date nowTime = new Date();
                        Calendar installDate = Calendar.getInstance();
                        installDate.setTime(new Date(cvData.getFirstInstallTime()));
                        // The release time is the install time plus 120 minutes.
                        installDate.add(Calendar.MINUTE, 120);
                        // インストール後、2時間経過してない場合は、スキップ
                        if (nowTime.before(installDate.getTime())) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Logger.logDebug("paid app skip articleId:" + cvData.getArticleId() + ",now date:"
                                    + dateFormat.format(nowTime) + ",installed date:"
                                    + dateFormat.format(installDate.getTime()));
                            continue;
                        }
                    }
                }

                // conversionActionTypeが"0"以外の場合は、コンバージョン送信しない
                String conversionActionType = cvData.getConversionActionType();

                // Example: "1" is marked sent and stored without any request, while "0", an empty
                // value or null goes to ConversionTask.
                if (!StringUtil.isEmpty(conversionActionType) && !"0".equals(conversionActionType)) {

                    Logger.logDebug("no send cv:" + cvData.getArticleId());
                    // コンバージョン送信済とする
                    cvData.setConversionSent(true);
                    storeConversionData(cvData, appInfo);

                } else {

                    // インストールチェックが成功であればコンバージョンデータを送信
                    ConversionTask conversionTask = new ConversionTask(appInfo);
                    // On this path the record is not stored again here, so this method does not
                    // mark it as sent.
                    conversionTask.execute(cvData);
                }

            } catch (ClassNotFoundException e) {
                // A single unreadable record is logged and skipped, and the loop goes on with the
                // rest.
                Logger.logError("AdcConversionController error:" + e);
            }

        }
        Logger.logDebug("sendConversionData end.");
    }

}
