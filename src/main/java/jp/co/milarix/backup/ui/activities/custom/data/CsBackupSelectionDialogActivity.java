/*
 * Holds the three-level selection tree used when choosing what to back up: a SelectionParent owns
 * a list of SelectionChild entries, and each child owns a list of SelectionGrandChild entries. The
 * outer class has no members of its own and only groups these types. Parents are passed only
 * through Java serialization, while children and grandchildren can also be written to an Android
 * Parcel, with a child writing its grandchildren as a typed list after its own fields. A child's
 * all-included and all-excluded checks read its own selected flag when it has no grandchildren,
 * and the grandchildren's type values otherwise.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;
import java.util.ArrayList;

public class CsBackupSelectionDialogActivity {

    /**
     * Serializable only; serializing a parent also serializes its children and their
     * grandchildren, since both nested types are Serializable too.
     */
    public static class SelectionParent implements Serializable {
        public String name;
        public int type;
        public String code;
        public int selected;
        public String title;
        public int count;
        public String memo;
        public String summary;
        public long updatedAt;
        public int order;
        public String id;
        public int groupType;
        public String rowType;
        public String displayName;
        public int resultFlag;
        public String etc1;
        public String etc2;
        public long size;
        public long totalSize;
        /**
         * Starts empty rather than null, so callers can add children to a freshly built parent.
         */
        public ArrayList<SelectionChild> children = new ArrayList<SelectionChild>();
    }

    public static class SelectionChild implements Parcelable,Serializable {
        public String name;
        public int type;
        public String name2;
        public int selected;
        public String path2;
        public String extra;
        public int level;
        public String path;
        public int count;
        public String description;
        public long size;
        public int order;
        public String id;
        public int groupType;
        public String rowType;
        public String displayName;
        public int resultFlag;
        public String mediaId;
        public String groupKey;
        public String folderPath;
        public long totalSize;
        public String groupName;
        public String itemId;
        public int itemType;
        /**
         * Empty for objects made with the no-argument constructor; the Parcel constructor replaces
         * it with the list read back from the parcel.
         */
        public ArrayList<SelectionGrandChild> grandChildren = new ArrayList<SelectionGrandChild>();
        /**
         * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no
         * names, so adding, removing or reordering a field on one side only shifts every later
         * read; for example, swapping the reads of name2 and selected would misread both.
         */
        private SelectionChild(Parcel in) {
            name = in.readString();
            type = in.readInt();
            name2 = in.readString();
            selected = in.readInt();
            path2 = in.readString();
            extra = in.readString();
            level = in.readInt();
            path = in.readString();
            count = in.readInt();
            description = in.readString();
            size = in.readLong();
            order = in.readInt();
            id = in.readString();
            groupType = in.readInt();
            rowType = in.readString();
            displayName = in.readString();
            resultFlag = in.readInt();
            mediaId = in.readString();
            groupKey = in.readString();
            folderPath = in.readString();
            totalSize = in.readLong();
            groupName = in.readString();
            itemId = in.readString();
            itemType = in.readInt();

            // Must stay last to match writeTypedList at the end of writeToParcel; each element is
            // rebuilt through SelectionGrandChild.CREATOR.
            grandChildren = in.createTypedArrayList(SelectionGrandChild.CREATOR);

        }
        /**
         * Leaves every field at its Java default (null or 0) except grandChildren, which is an
         * empty list.
         */
        public SelectionChild() {
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeString(name2);
            dest.writeInt(selected);
            dest.writeString(path2);
            dest.writeString(extra);
            dest.writeInt(level);
            dest.writeString(path);
            dest.writeInt(count);
            dest.writeString(description);
            dest.writeLong(size);
            dest.writeInt(order);
            dest.writeString(id);
            dest.writeInt(groupType);
            dest.writeString(rowType);
            dest.writeString(displayName);
            dest.writeInt(resultFlag);
            dest.writeString(mediaId);
            dest.writeString(groupKey);
            dest.writeString(folderPath);
            dest.writeLong(totalSize);
            dest.writeString(groupName);
            dest.writeString(itemId);
            dest.writeInt(itemType);

            // A null list is written as a marker and read back as null by createTypedArrayList, so
            // the list's null or empty state survives the round trip.
            dest.writeTypedList(grandChildren);
        }
        /**
         * The framework calls this to rebuild a child from a parcel; newArray serves reads of
         * typed arrays.
         */
        public static final Creator<SelectionChild> CREATOR = new Creator<SelectionChild>() {
            @Override
            public SelectionChild createFromParcel(Parcel in) {
                return new SelectionChild(in);
            }

            @Override
            public SelectionChild[] newArray(int size) {
                return new SelectionChild[size];
            }

        };

        /**
         * With no grandchildren, the child's own selected flag decides, and 1 means included. Otherwise
         * this is true unless some grandchild has type 0, so type values other than 0 and 1 count
         * as included.
         */
        public boolean isAllIncluded() {
            if (grandChildren.size() == 0) {
                return selected == 1;
            }
            for (SelectionGrandChild item : grandChildren) {
                if (item.type == 0) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Mirror of isAllIncluded: with no grandchildren, selected 0 decides. Otherwise any
         * grandchild with type 1 makes this false. A list mixing 0 and 1 makes both methods return
         * false.
         */
        public boolean isAllExcluded() {
            if (grandChildren.size() == 0) {
                return selected == 0;
            }
            for (SelectionGrandChild item : grandChildren) {
                if (item.type == 1) {
                    return false;
                }
            }
            return true;
        }
    }

    public static class SelectionGrandChild implements Parcelable,Serializable {
        public String name;
        public int type;
        public long size;
        public String path;
        public int count;
        public String mimeType;
        /**
         * Read order must match writeToParcel below: name, type, size, path, count, mimeType.
         */
        private SelectionGrandChild(Parcel in) {
            name = in.readString();
            type = in.readInt();
            size = in.readLong();
            path = in.readString();
            count = in.readInt();
            mimeType = in.readString();
        }

        /**
         * Builds a grandchild from a child, mapping the child's selected flag to type and path2 to
         * mimeType.
         */
        public SelectionGrandChild(SelectionChild child) {
            this.name = child.name;
            this.type = child.selected;
            this.size = child.size;
            this.path = child.path;
            this.count = child.count;
            this.mimeType = child.path2;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeLong(size);
            dest.writeString(path);
            dest.writeInt(count);
            dest.writeString(mimeType);
        }

        /**
         * Lets SelectionChild's Parcel constructor rebuild its grandChildren list element by
         * element.
         */
        public static final Creator<SelectionGrandChild> CREATOR = new Creator<SelectionGrandChild>() {
            @Override
            public SelectionGrandChild createFromParcel(Parcel in) {
                return new SelectionGrandChild(in);
            }

            @Override
            public SelectionGrandChild[] newArray(int size) {
                return new SelectionGrandChild[size];
            }

        };
    }

}
