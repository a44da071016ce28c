/*
 * Holds one contact's data as a list of strings per field, plus an id and a mutable flag that
 * marks the contact for deletion. Every field is set only from constructor arguments.
 */
package jp.co.milarix.backup.model.declutter;

import java.util.List;

/**
 * 連絡先重複検出詳細データ
 */
public class DuplicatedContactDetail {

    /**
     * ID
     */
    public final long id;

    /**
     * 名前
     */
    public final List<String> nameList;

    /**
     * フリガナ名前
     */
    public final List<String> phoneticList;

    /**
     * 続柄
     */
    public final List<String> relationList;

    /**
     * ニックネーム
     */
    public final List<String> nicknameList;

    /**
     * イベント
     */
    public final List<String> eventList;

    /**
     * 電話番号
     */

    public final List<String> phoneNumberList;

    /**
     * 会社
     */
    public final List<String> organizationList;

    /**
     * 住所
     */
    public final List<String> postalAddressList;

    /**
     * メールアドレス
     */
    public final List<String> mailAddressList;

    /**
     * SIPアドレス
     */
    public final List<String> sipAddressList;

    /**
     * ウェブサイト
     */
    public final List<String> websiteList;

    /**
     * メモ
     */
    public final List<String> noteList;
    /**
     * This is the only non-final field, so it can be toggled after construction; the constructor
     * argument always overwrites the false initializer.
     */
    public boolean isDeleteTarget = false;

    /**
     * Arguments follow field order. DuplicatedContact calls isEmpty on nameList and phoneticList
     * of the first detail in a group, so null lists there throw.
     */
    public DuplicatedContactDetail(long id, List<String> nameList, List<String> phoneticList,
                                   List<String> relationList, List<String> nicknameList,
                                   List<String> eventList, List<String> phoneNumberList,
                                   List<String> organizationList, List<String> postalAddressList,
                                   List<String> mailAddressList, List<String> sipAddressList,
                                   List<String> websiteList, List<String> noteList, boolean isDeleteTarget) {
        // The lists are kept by reference, not copied, so later changes made by the caller show
        // through here.
        this.id = id;
        this.nameList = nameList;
        this.phoneticList = phoneticList;
        this.relationList = relationList;
        this.nicknameList = nicknameList;
        this.eventList = eventList;
        this.phoneNumberList = phoneNumberList;
        this.organizationList = organizationList;
        this.postalAddressList = postalAddressList;
        this.mailAddressList = mailAddressList;
        this.sipAddressList = sipAddressList;
        this.websiteList = websiteList;
        this.noteList = noteList;
        this.isDeleteTarget = isDeleteTarget;
    }
}
