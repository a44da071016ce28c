/*
 * Offers two storage plans. One is sized for every backup category (images, audio, video and
 * documents); the other is sized for images and video only. In onCreate it reads the product list
 * from the Intent. A background task then measures the local files behind a wait dialog, picks a
 * product for each size and fills two cards. Tapping a card's purchase button returns that Plan as
 * the "extra_selected_plan" extra with RESULT_OK. In European countries both purchase buttons are
 * disabled and a GDPR dialog is shown instead, and closing that dialog finishes the screen.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DocumentEnumerator;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.common.ContextUtils;

public class SelectProductActivity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {

    private static final String TAG = "SelectProductActivity";

    /**
     * A Plan holds the plan kind, the measured byte total it was chosen for, and the product. It
     * is Parcelable so it can travel in the result Intent, and its private constructors mean only
     * this activity or the Parcel creator build it.
     */
    public static final class Plan implements Parcelable {

        private final boolean allMedia;
        private final long exportTargetMediaSize;
        private final PurchasableProduct purchasableProduct;

        private Plan(boolean allMedia, long exportTargetMediaSize,
                     PurchasableProduct purchasableProduct) {
            this.allMedia = allMedia;
            this.exportTargetMediaSize = exportTargetMediaSize;
            this.purchasableProduct = purchasableProduct;
        }

        public boolean isAllMedia() {
            return allMedia;
        }

        public long getExportTargetMediaSize() {
            return exportTargetMediaSize;
        }

        public PurchasableProduct getPurchasableProduct() {
            return purchasableProduct;
        }

        @Override
        public String toString() {
            return "Plan{" +
                    "isAllMedia=" + allMedia +
                    ", exportTargetMediaSize=" + exportTargetMediaSize +
                    ", purchasableProduct=" + purchasableProduct +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order here (byte, long, serializable) must match the read order in
            // Plan(Parcel). The boolean is stored as the byte 1 or 0.
            out.writeByte((byte)(allMedia ? 1 : 0));
            out.writeLong(exportTargetMediaSize);
            out.writeSerializable(purchasableProduct);
        }

        private Plan(Parcel in) {
            allMedia = in.readByte() != 0;
            exportTargetMediaSize = in.readLong();
            purchasableProduct = (PurchasableProduct)in.readSerializable();
        }

        public static final Creator<Plan> CREATOR = new Creator<Plan>() {
            public Plan createFromParcel(Parcel in) {
                return new Plan(in);
            }

            public Plan[] newArray(int size) {
                return new Plan[size];
            }
        };
    }

    /**
     * An immutable product description. It is Serializable so it can arrive as the list extra and
     * be nested inside a Plan parcel. The price is a display string shown as is.
     * mediaUploadableSize is compared against byte sums from MediaStore, so it is a byte count.
     */
    public static class PurchasableProduct implements Serializable {

        private final String productId;
        private final String price;
        private final long mediaUploadableSize;

        public String getProductId() {
            return productId;
        }

        public PurchasableProduct(String productId, String price, long mediaUploadableSize) {
            this.productId = productId;
            this.price = price;
            this.mediaUploadableSize = mediaUploadableSize;
        }

        @Override
        public String toString() {
            return "PurchasableProduct [mProductId=" + productId + ", mPrice=" + price
                    + ", mMediaUploadableSize=" + mediaUploadableSize + "]";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_select_product);

        setupToolbar(R.string.title_charge_plan_guide, true);

        // Returning early skips reading the product list and starting the task. Both cards keep
        // the visibility set in the layout.
        if (ContextUtils.isEuropeanCountry(context)) {
            findViewById(R.id.btn_all_media_purchase).setEnabled(false);
            findViewById(R.id.btn_image_video_purchase).setEnabled(false);
            showMessage(144);
            return;
        }

        // The cast is unchecked, so the caller must store an ArrayList of PurchasableProduct under
        // this key.
        @SuppressWarnings("unchecked")
        ArrayList<PurchasableProduct> products = (ArrayList<PurchasableProduct>) getIntent()
                .getSerializableExtra("extra_purchasable_product_list");

        // The size queries run off the UI thread. The cards are filled in onPostExecute on the UI
        // thread.
        new SizeCalculationTask(products).execute();
    }

    private class SizeCalculationTask extends AsyncTask<Void, Void, Pair<Plan, Plan>> {

        private final List<PurchasableProduct> purchasableProducts;

        private SizeCalculationTask(List<PurchasableProduct> purchasableProducts) {
            super();
            this.purchasableProducts = purchasableProducts;
        }

        @Override
        protected void onPreExecute() {
            // The wait dialog stays up until showPlans dismisses it.
            showFragmentDialog(R.string.message_please_wait);
        }

        @Override
        protected Pair<Plan, Plan> doInBackground(Void... params) {
            return buildPlans(params);
        }

        /**
         * The all-media total adds all four categories, while the media total counts only images
         * and video. For example, images of 3 GiB, audio of 1 GiB, video of 2 GiB and documents of
         * 0.5 GiB give 6.5 GiB for all media and 5 GiB for images and video.
         */
        protected Pair<Plan, Plan> buildPlans(Void... params) {
            long totalSize = 0;
            long imageSize = calculateImageSize();
            totalSize += imageSize;
            long audioSize = calculateAudioSize();
            totalSize += audioSize;
            long videoSize = calculateVideoSize();
            totalSize += videoSize;
            totalSize += calculateDocumentSize();

            long mediaSize = imageSize + videoSize;
            boolean lineInstalled = BackupUtils.isLineInstalled(context);
            // selectCheapestProduct sorts the shared list in place, so the second call works on an
            // already sorted list and gives the same order.
            PurchasableProduct allMediaProduct =
                    selectCheapestProduct(purchasableProducts, totalSize, lineInstalled);
            PurchasableProduct mediaProduct =
                    selectCheapestProduct(purchasableProducts, mediaSize, lineInstalled);

            // No product (an empty list) gives no plan, whose card is hidden.
            Plan allMediaPlan = allMediaProduct == null ? null : new Plan(true, totalSize, allMediaProduct);
            Plan mediaPlan = mediaProduct == null ? null : new Plan(false, mediaSize, mediaProduct);

            return new Pair<Plan, Plan>(allMediaPlan, mediaPlan);
        }

        /**
         * Each media query keeps only rows with SIZE above 0, skips paths under the download
         * directory and skips rows that resolveDisplayName rejects. The column indexes follow the
         * projection order: 0 is the name, 1 the size and 2 the path. A null cursor counts as 0
         * bytes.
         */
        private long calculateImageSize() {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
            }, "0 < " + MediaStore.MediaColumns.SIZE, null, null);
            if (cursor != null) {
                long size = 0;
                try {
                    for (; cursor.moveToNext(); ) {
                        String path = cursor.getString(2);
                        // Download プロバイダーからのダウンロードは対象外扱いとする
                        if (path != null && path.startsWith(BackupConstants.downloadDir) ) {
                            continue;
                        }

                        // 対象媒体ファイルである場合の容量のみ抽出
                        if (LocalMediaHelper.resolveDisplayName(
                                cursor.getString(0), cursor.getString(2)) == null) {
                            continue;
                        }

                        size += cursor.getLong(1);
                    }
                    return size;
                } finally {
                    cursor.close();
                }
            }
            return 0;
        }

        private long calculateAudioSize() {
            // Audio passes the "title" column, not the display name, as the name given to
            // resolveDisplayName.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                    "title",
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.Media.DATA,
            }, "0 < " + MediaStore.MediaColumns.SIZE, null, null);
            if (cursor != null) {
                long size = 0;
                try {
                    for (; cursor.moveToNext(); ) {
                        String path = cursor.getString(2);
                        // Download プロバイダーからのダウンロードは対象外扱いとする
                        if (path != null && path.startsWith(BackupConstants.downloadDir) ) {
                            continue;
                        }

                        // 対象媒体ファイルである場合の容量のみ抽出
                        if (LocalMediaHelper.resolveDisplayName(
                                cursor.getString(0), cursor.getString(2)) == null) {
                            continue;
                        }

                        size += cursor.getLong(1);
                    }
                    return size;
                } finally {
                    cursor.close();
                }
            }
            return 0;
        }

        private long calculateVideoSize() {
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.Media.DATA,
            }, "0 < " + MediaStore.MediaColumns.SIZE, null, null);
            if (cursor != null) {
                long size = 0;
                try {
                    for (; cursor.moveToNext(); ) {
                        String path = cursor.getString(2);
                        // Download プロバイダーからのダウンロードは対象外扱いとする
                        if (path != null && path.startsWith(BackupConstants.downloadDir) ) {
                            continue;
                        }

                        // 対象媒体ファイルである場合の容量のみ抽出
                        if (LocalMediaHelper.resolveDisplayName(
                                cursor.getString(0), cursor.getString(2)) == null) {
                            continue;
                        }

                        size += cursor.getLong(1);
                    }
                    return size;
                } finally {
                    cursor.close();
                }
            }
            return 0;
        }

        private long calculateDocumentSize() {
            // The document projection puts the display name at index 1, the size at 2 and the path
            // at 4, so the indexes used below differ from the media queries.
            Cursor cursor = DocumentEnumerator.create().extractDocumentContent(context, "external", new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.TITLE,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    });
            if (cursor != null) {
                long size = 0;
                try {
                    for (; cursor.moveToNext(); ) {
                        String path = cursor.getString(4);
                        // Download プロバイダーからのダウンロードは対象外扱いとする
                        if (path != null && path.startsWith(BackupConstants.downloadDir) ) {
                            continue;
                        }

                        // 対象媒体ファイルである場合の容量のみ抽出
                        if (LocalMediaHelper.resolveDisplayName(
                                cursor.getString(1), cursor.getString(4)) == null) {
                            continue;
                        }

                        // ディレクトリは除外
                        File file = new File(cursor.getString(4));
                        if (file.isDirectory()) {
                            continue;
                        }

                        size += cursor.getLong(2);
                    }
                    return size;
                } finally {
                    cursor.close();
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Pair<Plan, Plan> result) {
            showPlans(result);
        }

        /**
         * The pair's first element feeds the all-media card and its second the image/video card. A
         * null element hides its card.
         */
        protected void showPlans(Pair<Plan, Plan> result) {
            dismissDialogFragment();
            showAllMediaCard(result.first);
            showImageVideoCard(result.second);
        }

    }

    /**
     * A null plan hides the card. Otherwise the card shows the product's capacity, its price and
     * the measured total. The total is shown in red with the "over" label only when it exceeds the
     * capacity.
     */
    private void showAllMediaCard(final Plan allMediaPlan) {
        LinearLayout allMediaVisibility = (LinearLayout) findViewById(R.id.card_all_media);
        if (allMediaPlan == null) {
            allMediaVisibility.setVisibility(View.GONE);
        } else {
            allMediaVisibility.setVisibility(View.VISIBLE);

            long totalSize = allMediaPlan.getExportTargetMediaSize();
            PurchasableProduct allMediaProduct = allMediaPlan.getPurchasableProduct();

            ((TextView) findViewById(R.id.txt_all_media)).setText(getString(R.string.label_item_sku_js3_all_media,
                    BackupUtils.formatFileSize(allMediaProduct.mediaUploadableSize)));
            ((TextView) findViewById(R.id.txt_item_sku_js3_all_media_price)).setText(allMediaProduct.price);

            TextView txtMediaSize = (TextView)findViewById(R.id.txt_media_size);
            // The 1 GiB LINE allowance used in the selection is not added here. For example, 9.5
            // GiB measured with LINE installed and a largest product of 10 GiB gives a search
            // target of 10.5 GiB. The search falls back to the 10 GiB product, and this check
            // still shows the normal label because 9.5 GiB fits.
            if (totalSize <= allMediaProduct.mediaUploadableSize) {
                txtMediaSize.setText(getString(R.string.label_total_size, BackupUtils.formatFileSize(totalSize)));
            }
            else {
                txtMediaSize.setText(getString(R.string.label_total_size_over, BackupUtils.formatFileSize(totalSize)));
                txtMediaSize.setTextColor(ContextCompat.getColor(context, R.color.Red));
            }

            Button allMediaPurchaseBtn = ((Button) findViewById(R.id.btn_all_media_purchase));
            allMediaPurchaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The Plan is sent as a Parcelable, so the caller reads it back with the same
                    // key and getParcelableExtra.
                    data.putExtra("extra_selected_plan", allMediaPlan);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    private void showImageVideoCard(final Plan mediaPlan) {
        // Despite the variable's name, this view is the image/video card.
        LinearLayout allMediaVisibility = (LinearLayout) findViewById(R.id.card_image_video);
        if (mediaPlan == null) {
            allMediaVisibility.setVisibility(View.GONE);
        } else {
            allMediaVisibility.setVisibility(View.VISIBLE);

            long totalSize = mediaPlan.getExportTargetMediaSize();
            PurchasableProduct mediaProduct = mediaPlan.getPurchasableProduct();

            ((TextView) findViewById(R.id.txt_image_video)).setText(getString(R.string.label_item_sku_js3_image_video,
                    BackupUtils.formatFileSize(mediaProduct.mediaUploadableSize)));
            ((TextView) findViewById(R.id.txt_item_sku_js3_image_video_price)).setText(mediaProduct.price);

            TextView txtMediaSize = (TextView)findViewById(R.id.txt_image_video_size);
            if (totalSize <= mediaProduct.mediaUploadableSize) {
                txtMediaSize.setText(getString(R.string.label_total_size, BackupUtils.formatFileSize(totalSize)));
            }
            else {
                txtMediaSize.setText(getString(R.string.label_total_size_over, BackupUtils.formatFileSize(totalSize)));
                txtMediaSize.setTextColor(ContextCompat.getColor(context, R.color.Red));
            }

            Button mediaPurchaseBtn = ((Button) findViewById(R.id.btn_image_video_purchase));
            mediaPurchaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("extra_selected_plan", mediaPlan);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    /**
     * Sorts the list in place by ascending capacity, then returns the first product whose capacity
     * covers the size plus 1 GiB when LINE is installed. If none fits, it returns the largest.
     * Take products of 5, 10 and 50 GiB and 4.5 GiB of data: with LINE the target is 5.5 GiB and
     * the 10 GiB product is picked, and without LINE the 5 GiB product is picked. An empty list
     * gives null.
     */
    private static PurchasableProduct selectCheapestProduct(
            List<PurchasableProduct> purchasableProducts, long totalSize, boolean lineInstalled) {
        if (purchasableProducts.isEmpty()) {
            return null;
        }

        Collections.sort(purchasableProducts, new Comparator<PurchasableProduct>() {
            @Override
            public int compare(PurchasableProduct lhs, PurchasableProduct rhs) {
                // The explicit comparison avoids overflow from subtracting longs. Products of
                // equal capacity keep their list order because Collections.sort is stable.
                if (lhs.mediaUploadableSize < rhs.mediaUploadableSize) {
                    return -1;
                } else if (lhs.mediaUploadableSize == rhs.mediaUploadableSize) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // LINE がインストールされている場合は 1GB 上乗せして判定する
        long totalSizeWithOffset = totalSize + (lineInstalled ? 1073741824L : 0L);

        for (int i = 0; i < purchasableProducts.size(); i++) {
            PurchasableProduct product = purchasableProducts.get(i);
            if (totalSizeWithOffset <= product.mediaUploadableSize) {
                return product;
            }
        }
        // When nothing is large enough, the largest capacity is returned, and the card then marks
        // the size as over.
        return purchasableProducts.get(purchasableProducts.size() - 1);
    }

    @Override
    protected DialogParams getMessageDialogParams(int requestCode) {
        switch (requestCode) {
            // 144 is the code passed to showMessage in onCreate. The dialog cannot be cancelled
            // and has only a close button, so onNegativeResult is the only way out.
            case 144:
                DialogParams result = new DialogParams();
                result.setCancelable(false);
                result.setTitleResId(R.string.title_gdpr_information);
                result.setMessageResId(R.string.message_gdpr_apply_error);
                result.setNegativeButtonResId(R.string.button_close);
                return result;
            default:
                return super.getMessageDialogParams(requestCode);
        }
    }

    @Override
    public void onPositiveResult(int requestCode) {
    }

    @Override
    public void onNegativeResult(int requestCode) {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no selected plan.
        if (requestCode == 144) {
            finish();
        }
    }

}
