/*
 * Builds one horizontal row for a recommended event in code and puts it into the target layout,
 * replacing anything already there. The row holds an optional square thumbnail, a bold title and,
 * for heights other than small, a second line. The row height comes from the height style in dp,
 * converted to pixels with the screen density, and it sizes both the row and the thumbnail. When
 * the event has a link, tapping the row opens it in a viewing activity. Each bind also asks the
 * event to generate its content log data.
 */
package com.quatefen.dprofiler.recommend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatefen.dprofiler.recommend.gbl.RecommendLinearLayout;
import com.quatefen.dprofiler.recommend.models.neo.EventNeo;

/**
 * レコメンドされたイベントを {@link RecommendLinearLayout} に表示します。
 */
public final class RecommendItemBinder {

    private RecommendItemBinder() {
    }

    /**
     * イベントの表示を作ってレイアウトに入れます。イベントが無いときは何もしません。
     *
     * @param heightStyle RecommendLinearLayout.HEIGHT_STYLE_*
     */
    public static void bindItem(final RecommendLinearLayout layout, Typeface typeface, int heightStyle,
            int backgroundColor, int textColor, final EventNeo event) {
        // A null layout or event is a no-op, and the layout keeps its current content.
        if (layout == null || event == null) {
            return;
        }
        Context context = layout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int heightDp;
        // Any style other than large or middle, including an unknown value, gets 48 dp.
        switch (heightStyle) {
            case RecommendLinearLayout.HEIGHT_STYLE_LARGE:
                heightDp = 96;
                break;
            case RecommendLinearLayout.HEIGHT_STYLE_MIDDLE:
                heightDp = 72;
                break;
            default:
                heightDp = 48;
                break;
        }
        // Rounds to the nearest pixel; for example, 48 dp at density 1.33 gives 63.84 + 0.5 =
        // 64.34, cast to 64.
        int height = (int) (heightDp * density + 0.5f);

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundColor(backgroundColor);

        if (event.drawable_samune != null) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageDrawable(event.drawable_samune);
            // The thumbnail is a square the size of the row height, cropped to fill.
            item.addView(image, new LinearLayout.LayoutParams(height, height));
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // 8 dp of horizontal padding, rounded the same way as the height.
        int padding = (int) (8 * density + 0.5f);
        texts.setPadding(padding, 0, padding, 0);
        texts.addView(createText(context, event.title, typeface, textColor, 14, Typeface.BOLD));
        // The small style shows only the title; otherwise place is used, with summary as the
        // fallback, and if both are empty no second line is added.
        if (heightStyle != RecommendLinearLayout.HEIGHT_STYLE_SMALL) {
            String sub = !TextUtils.isEmpty(event.place) ? event.place : event.summary;
            if (!TextUtils.isEmpty(sub)) {
                texts.addView(createText(context, sub, typeface, textColor, 12, Typeface.NORMAL));
            }
        }
        // Width 0 with weight 1 makes the text column take the space left after the thumbnail.
        item.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        if (!TextUtils.isEmpty(event.link)) {
            // The listener is attached only when a link exists, so a row without a link does
            // nothing on tap.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.link));
                    // NEW_TASK lets the activity start even when the view's context is not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no activity can handle the link, the tap is ignored.
                    try {
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no browser
                    }
                }
            });
        }
        // Runs on every bind, before the row is attached to the layout.
        event.generateContentLogData();
        layout.setBackgroundColor(backgroundColor);
        // Clears earlier children, so rebinding leaves a single row.
        layout.removeAllViews();
        layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Text is single-line and ellipsized at the end, and its size is in sp, so it follows the
     * user's font scale. A null typeface falls back to the default face with the requested style.
     */
    private static TextView createText(Context context, String text, Typeface typeface, int color, int sp, int style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (typeface != null) {
            view.setTypeface(typeface, style);
        } else {
            view.setTypeface(Typeface.DEFAULT, style);
        }
        return view;
    }
}
