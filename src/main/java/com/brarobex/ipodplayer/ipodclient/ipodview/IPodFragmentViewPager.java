/*
 * Puts a ViewPager behind a scroll switch. While the switch is off, each intercepted touch shows a
 * tip and both touch paths return false, so no page change happens. The two-argument setter also
 * records whether the lock is due to a stop, which picks the tip text. The tip goes through the
 * host activity when one has been set, otherwise through a plain Toast.
 */
package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ts.ipodplayer.R;

public class IPodFragmentViewPager extends ViewPager {

    private final  String TAG = "[IPod_APP]";
    /**
     * Chooses which tip is shown while scrolling is off; only the two-argument setCanScroll
     * changes it.
     */
    private boolean mIsStop = false;
    private boolean mCanScroll = true;
    private IPodActivity mIPodActivity = null;

    public IPodFragmentViewPager(Context context) {
        super(context);
    }

    public IPodFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll, boolean isStop) {
        Log.i(TAG, "[IPodFragmentViewPager]setCanScroll: isCanScroll = " + isCanScroll);
        mCanScroll = isCanScroll;
        mIsStop = isStop;
    }

    /**
     * Leaves mIsStop as the last two-argument call set it, so the tip text keeps the earlier
     * reason.
     */
    public void setCanScroll(boolean isCanScroll) {
    	Log.i(TAG, "[IPodFragmentViewPager]setCanScroll...: isCanScroll = " + isCanScroll);
    	mCanScroll = isCanScroll;
    }
    
    public void setActivity(IPodActivity ipodActivity) {
        mIPodActivity = ipodActivity;
    }

    private void showToast(int res) {
        if (mIPodActivity != null) {
            mIPodActivity.showToast(res);
        }
        else {
            // Used when no activity has been set.
            Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Short-circuit evaluation skips super while locked, so the pager never starts a drag; the tip
     * is requested on every intercepted event, not once per gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            if (mIsStop) {
                showToast(R.string.tip_stop);
            }
            else {
                showToast(R.string.tip_disconnect);
            }
        }
        return (mCanScroll && super.onInterceptTouchEvent(ev));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.i(TAG, "[IPodFragmentViewPager]onTouchEvent: CanScroll = " + mCanScroll);
        return (mCanScroll && super.onTouchEvent(ev));
    }
}
