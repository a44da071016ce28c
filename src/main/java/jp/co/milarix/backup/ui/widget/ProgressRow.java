/*
 * Row layout that looks up its title, progress bar, message and result child views by id once
 * inflation finishes, and offers setters for the title and message text.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class ProgressRow extends LinearLayout {

    protected TextView mTxtTitle;
    
    protected ProgressBar mPrgProgressBar;
    
    protected TextView mTxtMessage;
    
    protected TextView mTxtResult;
    
    public ProgressRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ProgressRow(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        mTxtTitle.setText(title);
    }
    
    public void setMessage(String msg) {
        mTxtMessage.setText(msg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so setTitle and setMessage must not be called
        // before this runs, while the fields are still null.
        findViews();
    }

    private void findViews() {
        mTxtTitle = (TextView)findViewById(R.id.title);
        mPrgProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mTxtMessage = (TextView)findViewById(R.id.message);
        mTxtResult = (TextView)findViewById(R.id.result);
    }

}
