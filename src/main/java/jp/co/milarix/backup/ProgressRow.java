/*
 * Row layout with title, message, result and progress views, looked up once inflation finishes.
 * setTitle and setMessage write straight into those views, so they work only after onFinishInflate
 * has run.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
        this.mTxtTitle.setText(title);
    }
    
    public void setMessage(String message) {
        this.mTxtMessage.setText(message);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }
    
    /**
     * Ids are searched among this row's own children, so each row keeps its own views.
     */
    private void findViews() {
        mTxtTitle = (TextView) findViewById(R.id.title);
        mPrgProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTxtMessage = (TextView) findViewById(R.id.message);
        mTxtResult = (TextView) findViewById(R.id.result);
    }
}
