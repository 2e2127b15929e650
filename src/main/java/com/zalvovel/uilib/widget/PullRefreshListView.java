/*
 * Extends ListView with a pull-down header and a load-more footer, both driven by two fields:
 * state for the header and loadingMore for the footer. Touch handling moves the header from
 * hidden, through the pull and release states, to refreshing, and then calls the listener. A
 * scroll that stops at the end, or a tap on the footer, asks the listener to load more. Both busy
 * states end in loadComplete, which is reached from the adapter's data observer, from setAdapter
 * and from the next finger-down. Every change to state is followed by updateHead, and every change
 * to loadingMore by updateFoot, so the views always match the fields.
 */
package com.zalvovel.uilib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovel.uilib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、到底加载更多的 ListView。
 * 在第一行下拉超过头部高度后松开即刷新；滚到最后一行或点击底部即加载更多。
 * 适配器数据变化（或换适配器）时结束刷新与加载状态；调用方加载时显示模态进度框，
 * 所以列表再被按下时加载也已结束（含失败），此时同样结束。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Each job ends when the adapter reports a change, when the adapter is replaced, or on the
     * next finger-down on the list.
     */
    public interface PullRefreshListener {
        void onListViewRefresh();

        void onListViewLoadMore();
    }

    /**
     * Only REFRESHING blocks new pulls and load-more, and only RELEASE_TO_REFRESH turns a lifted
     * finger into a refresh.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    /** 手指移动距离与头部露出距离之比 */
    private static final int RATIO = 2;

    private LinearLayout headView;
    private ImageView arrowImageView;
    private ProgressBar headProgressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    /**
     * Measured once in init. The header is hidden by a top padding of minus this value, and a pull
     * of at least this many pixels arms a refresh.
     */
    private int headHeight;

    private View footView;
    /**
     * The footer's first child is hidden rather than the footer removed, so the footer keeps its
     * place as the list's last position.
     */
    private View footContent;
    private ProgressBar footProgressBar;
    private TextView promptTextView;

    private int state = STATE_DONE;
    /**
     * True from loadMore until loadComplete, and it stops a second load from starting meanwhile.
     */
    private boolean loadingMore;
    private boolean dragging;
    /**
     * The finger position the pull distance is measured from; it is reset when a drag begins
     * mid-gesture.
     */
    private float startY;

    private PullRefreshListener listener;
    private ListAdapter observedAdapter;
    /**
     * Kept on whichever adapter setAdapter last received, so any notify from the caller ends both
     * the refresh and the load-more.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadComplete();
        }

        @Override
        public void onInvalidated() {
            loadComplete();
        }
    };

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.framework_pull_refresh_head, this, false);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // Measured unconstrained before any layout so headHeight is known at once; the padding of
        // minus that height then hides the whole header.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        setHeadPadding(-headHeight);
        // Added as not selectable, so a tap on the header fires no item click.
        addHeaderView(headView, null, false);

        footView = inflater.inflate(R.layout.framework_pull_refresh_load_more, this, false);
        // Relies on the footer layout's root being a ViewGroup.
        footContent = ((ViewGroup) footView).getChildAt(0);
        footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
        promptTextView = (TextView) footView.findViewById(R.id.prompt_textView);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footView, null, false);
        // Stays hidden until setPullRefreshListener supplies a listener.
        footContent.setVisibility(GONE);

        setOnScrollListener(this);
        // Shows the pull-down prompt that matches STATE_DONE.
        updateHead();
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
        footContent.setVisibility(listener == null ? GONE : VISIBLE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so an adapter that has been
        // replaced can no longer end the loading states.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        // A new adapter also counts as a finished refresh or load.
        loadComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state == STATE_REFRESHING || loadingMore) {
                    loadComplete();
                }
                // A pull counts only when the first row is visible at finger-down; otherwise the
                // move branch starts one once scrolling reaches the first row.
                dragging = getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && getFirstVisiblePosition() == 0) {
                    dragging = true;
                    // Measuring from where the drag starts mid-gesture keeps the header from
                    // jumping by the distance already scrolled.
                    startY = ev.getY();
                }
                if (dragging && listener != null && state != STATE_REFRESHING) {
                    // With a 100 px header, a finger 300 px below startY gives pulled 150,
                    // RELEASE_TO_REFRESH and top padding 50; at 120 px it gives pulled 60,
                    // PULL_TO_REFRESH and padding -40.
                    int pulled = (int) ((ev.getY() - startY) / RATIO);
                    if (pulled > 0) {
                        state = pulled >= headHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                        setHeadPadding(pulled - headHeight);
                        updateHead();
                        // Pins the first row while the header grows, and returning true keeps
                        // super from scrolling the list by the same move.
                        setSelection(0);
                        return true;
                    }
                    // Moving back to or above startY hides the header again and passes the move on
                    // so the list can scroll.
                    if (state != STATE_DONE) {
                        state = STATE_DONE;
                        setHeadPadding(-headHeight);
                        updateHead();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a real lift refreshes. A cancelled gesture in the release state falls into
                // the reset branch instead.
                if (state == STATE_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                    refresh();
                } else if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
                    state = STATE_DONE;
                    setHeadPadding(-headHeight);
                    updateHead();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在最后一行（底部）时加载更多
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        // Header and footer are subtracted so that a list holding only them never loads more;
        // position getCount() - 1 is the footer, e.g. index 11 with 10 rows.
        if (scrollState == SCROLL_STATE_IDLE && dataCount > 0
                && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    /**
     * Required by the interface; only changes of scroll state are used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void refresh() {
        state = STATE_REFRESHING;
        // Padding 0 shows the whole header while the listener works.
        setHeadPadding(0);
        updateHead();
        if (listener != null) {
            listener.onListViewRefresh();
        }
    }

    private void loadMore() {
        // Ignored when there is no listener, while a load is running or during a refresh, so
        // scroll stops and footer taps cannot start overlapping loads.
        if (listener == null || loadingMore || state == STATE_REFRESHING) {
            return;
        }
        loadingMore = true;
        updateFoot();
        listener.onListViewLoadMore();
    }

    /** 刷新或加载结束：收起头部，恢复底部提示 */
    private void loadComplete() {
        // The last-updated time is stamped only when a refresh ends, not a load-more, using
        // month-day hour:minute in the default locale.
        if (state == STATE_REFRESHING) {
            lastUpdatedTextView.setText(getContext().getString(
                    R.string.framework_pull_refresh_last_updated,
                    new SimpleDateFormat("MM-dd HH:mm").format(new Date())));
        }
        state = STATE_DONE;
        setHeadPadding(-headHeight);
        updateHead();
        loadingMore = false;
        updateFoot();
    }

    /**
     * Only the top padding changes; it is what slides the header in and out.
     */
    private void setHeadPadding(int top) {
        headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(),
                headView.getPaddingBottom());
    }

    /**
     * PULL_TO_REFRESH and DONE share the default branch, and only the release state turns the
     * arrow by 180 degrees.
     */
    private void updateHead() {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(VISIBLE);
                arrowImageView.setRotation(180);
                headProgressBar.setVisibility(GONE);
                tipsTextView.setText(R.string.framework_pull_refresh_loosen_refresh);
                break;
            case STATE_REFRESHING:
                arrowImageView.setVisibility(GONE);
                headProgressBar.setVisibility(VISIBLE);
                tipsTextView.setText(R.string.framework_pull_refresh_refreshing);
                break;
            default:
                arrowImageView.setVisibility(VISIBLE);
                arrowImageView.setRotation(0);
                headProgressBar.setVisibility(GONE);
                tipsTextView.setText(R.string.framework_pull_refresh_pull_down_refresh);
                break;
        }
    }

    private void updateFoot() {
        footProgressBar.setVisibility(loadingMore ? VISIBLE : GONE);
        promptTextView.setText(loadingMore ? R.string.framework_pull_refresh_loading
                : R.string.framework_pull_refresh_load_more);
    }
}
