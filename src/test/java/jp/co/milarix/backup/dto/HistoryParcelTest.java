/*
 * Round-trips the history DTOs and restore-pattern DTOs through an android Parcel and compares
 * them field by field. Values are chosen to expose common mistakes: a long above the int range, a
 * null string, distinct counts that would show if two fields were swapped, and a list that
 * contains an all-default element. Each test writes, rewinds the parcel to position 0, reads the
 * values back in the same order, and then recycles the parcel.
 */
package jp.co.milarix.backup.dto;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * History and restore patterns travel between screens and the restore service in parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryParcelTest {

    @Test
    public void historyAndItsDetailsComeBackFieldForField() {
        HistoryDto h = new HistoryDto();
        h.id = 7;
        h.uid = "u";
        h.storageType = 14;
        // 2^40 does not fit in an int, so a size written or read as an int would come back wrong.
        h.fileSize = 1L << 40;
        h.startDatetime = 123L;
        // A null message must come back as null, not as an empty string.
        h.resultMessage = null;
        h.useIndexServer = 1;
        h.onlineStorageAccountName = "a@example.com";
        HistoryDetailDto d = new HistoryDetailDto();
        d.uid = "u";
        d.dataType = 3;
        d.dataSize = 99L;
        d.resultMessage = "ok";

        Parcel p = Parcel.obtain();
        p.writeParcelable(h, 0);
        // The detail list follows the history in the same parcel, so the reads below must keep
        // this order.
        p.writeTypedList(java.util.Collections.singletonList(d));
        // Reading starts at the current position, so the parcel must be rewound to 0 first.
        p.setDataPosition(0);
        HistoryDto h2 = p.readParcelable(HistoryDto.class.getClassLoader());
        ArrayList<HistoryDetailDto> d2 = p.createTypedArrayList(HistoryDetailDto.CREATOR);
        // The parcel is not touched after recycle, because it goes back to the pool.
        p.recycle();

        assertEquals(7, h2.id);
        assertEquals(14, h2.storageType);
        assertEquals(1L << 40, h2.fileSize);
        assertEquals(123L, h2.startDatetime);
        assertEquals(null, h2.resultMessage);
        assertEquals(1, h2.useIndexServer);
        assertEquals("a@example.com", h2.onlineStorageAccountName);
        assertEquals(3, d2.get(0).dataType);
        assertEquals(Long.valueOf(99L), d2.get(0).dataSize);
        assertEquals("ok", d2.get(0).resultMessage);
    }

    @Test
    public void restoreDetailKeepsItsCounts() {
        HistoryDetail2Dto d = new HistoryDetail2Dto();
        d.dataType = 3;
        d.restoredCount = 5;
        d.skippedCount = 2;
        d.skippedDuplicateCount = 1;
        // Each count has a different value, so two fields written in swapped order would fail an
        // assertion.
        d.skippedDataSaveBoxVirusCount = 4;

        Parcel p = Parcel.obtain();
        p.writeParcelable(d, 0);
        p.setDataPosition(0);
        HistoryDetail2Dto d2 = p.readParcelable(HistoryDetail2Dto.class.getClassLoader());
        p.recycle();

        assertEquals(3, d2.dataType);
        assertEquals(5, d2.restoredCount);
        assertEquals(2, d2.skippedCount);
        assertEquals(1, d2.skippedDuplicateCount);
        assertEquals(4, d2.skippedDataSaveBoxVirusCount);
    }

    @Test
    public void restorePatternListKeepsEveryPattern() {
        RestorePatternDto a = new RestorePatternDto();
        a.id = "raw-1";
        a.type = 1;
        a.restorePattern = 3;
        a.restorePatternUserConfirmResult = 4;
        a.accountType = "com.google";
        RestorePatternListDto list = new RestorePatternListDto();
        list.patterns = new ArrayList<RestorePatternDto>();
        list.patterns.add(a);
        // A default pattern with null fields must also round-trip.
        list.patterns.add(new RestorePatternDto());

        Parcel p = Parcel.obtain();
        // writeToParcel and CREATOR are called directly, without the class-name prefix that
        // writeParcelable adds.
        list.writeToParcel(p, 0);
        p.setDataPosition(0);
        RestorePatternListDto back = RestorePatternListDto.CREATOR.createFromParcel(p);
        p.recycle();

        assertEquals(2, back.patterns.size());
        assertEquals("raw-1", back.patterns.get(0).id);
        assertEquals(1, back.patterns.get(0).type);
        assertEquals(3, back.patterns.get(0).restorePattern);
        assertEquals(4, back.patterns.get(0).restorePatternUserConfirmResult);
        assertEquals("com.google", back.patterns.get(0).accountType);
        assertEquals(null, back.patterns.get(1).id);
    }
}
