/*
 * Groups duplicate contact details under one entry, taking the shown name and phonetic name from
 * the first detail and the count from the list size.
 */
package jp.co.milarix.backup.model.declutter;

import java.util.List;

/**
 * 連絡先重複検出エントリー
 */
public class DuplicatedContact {
    public boolean isExpand;
    public String displayName;
    public String displayPhoneticName;
    public int count;
    public boolean isDeleteTarget;

    public List<DuplicatedContactDetail> detailDataList;


    public DuplicatedContact(List<DuplicatedContactDetail> duplicatedContactDetails) {
        this.detailDataList = duplicatedContactDetails;
        // The list must not be empty, because get(0) fails otherwise; when the first detail has no
        // names, displayName stays null.
        DuplicatedContactDetail detailData = duplicatedContactDetails.get(0);
        if (detailData.nameList.isEmpty() == false) {
            this.displayName = detailData.nameList.get(0);
        }
        if (detailData.phoneticList.isEmpty() == false) {
            this.displayPhoneticName = detailData.phoneticList.get(0);
        }
        this.count = duplicatedContactDetails.size();
        this.isDeleteTarget = true;
        this.isExpand = false;
    }
}
