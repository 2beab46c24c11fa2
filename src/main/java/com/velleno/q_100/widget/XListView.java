/*
 * Grows and shrinks a header row's height with the finger to drive pull-to-refresh, and adds an
 * optional footer for loading more. Touch moves at the top of the list change the header height at
 * a reduced rate. On release the header either stays at mReadyHeight while the listener refreshes
 * or collapses. mPullRefreshing and mPullLoading block repeat triggers until stopRefresh or
 * stopLoadMore clears them.
 */
package com.velleno.q_100.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.q_100.R;

/**
 * ListView with a pull-to-refresh header (always row 0) and a load-more footer. Pulling the header
 * down past its height and letting go calls onRefresh; tapping the footer, or reaching the end
 * with auto load on, calls onLoadMore. stopRefresh and stopLoadMore end either state.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float PULL_RATE = 1.8f;

    private IXListViewListener mListener;
    private LinearLayout mHeader;
    private TextView mHeaderHint, mHeaderTime;
    private TextView mFooter;
    /**
     * 60 dp in pixels (120 px at density 2): the header height at which letting go starts a
     * refresh, and also the footer's minimum height.
     */
    private int mReadyHeight;
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true, mPullRefreshing = false;
    private boolean mEnablePullLoad = false, mPullLoading = false;
    private boolean mEnableAutoLoad = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        // The header starts at zero height so it stays invisible until pulled; passing false for
        // isSelectable keeps it from being clicked as an item.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setMinHeight(mReadyHeight);
        mFooter.setText(R.string.xlistview_footer_hint_normal);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Registers this view as the scroll listener so that onScrollStateChanged can trigger auto
        // load.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        // Checking the old flag keeps the footer from being added twice or removed when it was
        // never added.
        if (enable && !mEnablePullLoad) {
            addFooterView(mFooter, null, false);
        } else if (!enable && mEnablePullLoad) {
            removeFooterView(mFooter);
        }
        mEnablePullLoad = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooter.setText(R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
        // A negative height from an upward drag is clamped to 0.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // A disabled footer or a load already in progress ignores the request, so repeated taps or
        // idle scrolls at the end do not repeat onLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooter.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeader.getLayoutParams().height;
                // The header follows the finger only at the top of the list and while no refresh
                // is running. An upward move is taken only while the header still shows, so
                // ordinary scrolling is left to the list.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (height + deltaY / PULL_RATE));
                    mHeaderHint.setText(mHeader.getLayoutParams().height >= mReadyHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // On release, a header pulled to at least mReadyHeight stays at that height and
                // starts a refresh, while a shorter pull collapses it. While a refresh is already
                // running, nothing changes.
                if (!mPullRefreshing && mHeader.getLayoutParams().height > 0) {
                    if (mEnablePullRefresh && mHeader.getLayoutParams().height >= mReadyHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mReadyHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mEnableAutoLoad && scrollState == SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
