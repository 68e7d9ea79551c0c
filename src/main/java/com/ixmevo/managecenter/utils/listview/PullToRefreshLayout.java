/*
 * Offsets its single content child by the current pull distance, with a header bar above it and a
 * footer bar below it that show the refresh and load-more text. dispatchTouchEvent runs a state
 * machine from INIT through RELEASE_TO_REFRESH or RELEASE_TO_LOAD, then REFRESHING or LOADING,
 * then DONE, and back to INIT, changing pullDownY or pullUpY. backRunnable animates the offset
 * back to zero or to the bar height. onLayout positions everything from that offset. Content that
 * is not Pullable never starts a pull, and after a listener callback the page must call
 * refreshFinish or loadmoreFinish to leave the busy state.
 */
package com.ixmevo.managecenter.utils.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。
 * XML 中只放一个子 View：实现了 Pullable 的内容（通常是 id 为 pull_scrollview 的 PullableScrollView）。
 * 头部（刷新）和底部（加载更多）在代码里创建。
 */
public class PullToRefreshLayout extends ViewGroup {

    // refreshFinish / loadmoreFinish 的结果
    public static final int SUCCEED = 0;
    /**
     * refreshFinish and loadmoreFinish show the failure text for any value other than SUCCEED, not
     * only for FAIL.
     */
    public static final int FAIL = 1;

    // 状态
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    /**
     * DONE means the result text is showing and the bars are waiting to retract. No new refresh
     * can be armed until backRunnable returns the state to INIT.
     */
    public static final int DONE = 5;

    /**
     * 是否允许上拉加载更多，由页面根据数据是否满一页来设置
     */
    public boolean CanLoadmore = true;

    private int state = INIT;
    private OnRefreshListener mListener;

    // 下拉距离（>=0）与上拉距离（<=0）
    private float pullDownY = 0;
    /**
     * At most one of pullDownY and pullUpY is nonzero at a time: a move changes pullUpY only when
     * pullDownY is not positive, and opens pullDownY only when pullUpY is 0. Both are clamped to
     * the measured height.
     */
    private float pullUpY = 0;
    /**
     * Used both as the bar heights in onMeasure and as the pull distance needed to arm a refresh
     * or a load.
     */
    private float refreshDist;
    private float loadmoreDist;
    // 手指滑动距离与布局移动距离的比例，拉得越远越难拉
    private float radio = 2;

    /**
     * downY is used for the slop check over the whole gesture, and lastY for the delta of each
     * move.
     */
    private float downY;
    private float lastY;
    private boolean isTouch = false;
    private boolean isPulling = false;
    private boolean childCancelled = false;
    // 多点触控时忽略一次 move
    private int events;
    /**
     * The system touch slop; a fresh pull starts only after the finger has moved farther than this
     * from downY.
     */
    private final int touchSlop;

    private final LinearLayout headView;
    private final TextView tvRefreshState;
    private final ProgressBar pbRefreshing;
    private final LinearLayout footView;
    private final TextView tvLoadState;
    private final ProgressBar pbLoading;

    // 回弹动画
    private final Runnable backRunnable = new Runnable() {
        // Moves one animation frame toward the rest position. The ACTION_DOWN case cancels it, and
        // release posts it again.
        @Override
        public void run() {
            if (isTouch) {
                return;
            }
            // The rest position is the bar height while refreshing or loading, and 0 otherwise.
            float target = 0;
            if (state == REFRESHING && pullDownY > 0) {
                target = refreshDist;
            } else if (state == LOADING && pullUpY < 0) {
                target = -loadmoreDist;
            }
            // Each frame moves a quarter of the current offset, at least 4 dp. At density 1, an
            // offset of 200 px, with target 0, goes to 150, then 112.5, and so on.
            float step = Math.max(dp(4), (Math.abs(pullDownY) + Math.abs(pullUpY)) / 4);
            if (pullDownY > 0) {
                // Snaps to the target once it is closer than one step, so the animation never
                // overshoots. An offset already below the target jumps straight to it.
                pullDownY = pullDownY - target > step ? pullDownY - step : target;
            } else if (pullUpY < 0) {
                pullUpY = target - pullUpY > step ? pullUpY + step : target;
            }
            requestLayout();
            boolean reached = (pullDownY == 0 || pullDownY == target) && (pullUpY == 0 || pullUpY == target);
            if (reached) {
                // Resets to INIT only when fully closed and not busy. A busy state that reaches
                // the bar height stops there and keeps its state.
                if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
                    changeState(INIT);
                }
            } else {
                // Posts the next frame after about 10 ms until the target is reached.
                postDelayed(this, 10);
            }
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both distances are 60 dp, so the bar height equals the pull needed to arm.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDist = dp(60);
        loadmoreDist = dp(60);

        headView = new LinearLayout(context);
        pbRefreshing = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        tvRefreshState = new TextView(context);
        initBar(headView, pbRefreshing, tvRefreshState);
        footView = new LinearLayout(context);
        pbLoading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        tvLoadState = new TextView(context);
        initBar(footView, pbLoading, tvLoadState);
        // The bars are added here, before inflation adds the XML child, so the content cannot be
        // found by index and getPullableView searches for it instead.
        addView(headView);
        addView(footView);
        // Sets the initial texts and hides both progress bars.
        changeState(INIT);
    }

    private void initBar(LinearLayout bar, ProgressBar progressBar, TextView textView) {
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int size = (int) dp(20);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(size, size);
        pbParams.rightMargin = (int) dp(8);
        // The progress bar stays hidden until changeState enters REFRESHING or LOADING.
        progressBar.setVisibility(View.GONE);
        bar.addView(progressBar, pbParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#666666"));
        bar.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 内容 View：除头部和底部之外的那个子 View
     */
    private View getPullableView() {
        // Returns the first child that is not a bar, or null when the layout has no content.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                return child;
            }
        }
        return null;
    }

    private boolean contentCanPullDown() {
        View content = getPullableView();
        // Content that does not implement Pullable never allows a pull.
        return content instanceof Pullable && ((Pullable) content).canPullDown();
    }

    private boolean contentCanPullUp() {
        View content = getPullableView();
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 刷新结束，头部显示结果后收回
     *
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (state != REFRESHING) {
            return;
        }
        pbRefreshing.setVisibility(View.GONE);
        tvRefreshState.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finishLater();
    }

    /**
     * 加载结束，底部显示结果后收回
     *
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void loadmoreFinish(int refreshResult) {
        // Ignored unless a load is running, so a late or repeated call does nothing.
        if (state != LOADING) {
            return;
        }
        pbLoading.setVisibility(View.GONE);
        tvLoadState.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finishLater();
    }

    private void finishLater() {
        // Sets DONE directly, without changeState, so the result text set by the caller stays on
        // screen.
        state = DONE;
        removeCallbacks(backRunnable);
        if (pullDownY > 0 || pullUpY < 0) {
            // Waits 500 ms so the result text can be read before the bar retracts. If the user
            // already pushed the layout back to rest, it goes straight to INIT.
            postDelayed(backRunnable, 500);
        } else {
            changeState(INIT);
        }
    }

    /**
     * Only INIT hides the progress bars and resets both texts; the other states change only the
     * bar they belong to.
     */
    private void changeState(int to) {
        state = to;
        switch (state) {
            case INIT:
                pbRefreshing.setVisibility(View.GONE);
                tvRefreshState.setText("下拉刷新");
                pbLoading.setVisibility(View.GONE);
                tvLoadState.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                tvRefreshState.setText("释放立即刷新");
                break;
            case REFRESHING:
                pbRefreshing.setVisibility(View.VISIBLE);
                tvRefreshState.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                tvLoadState.setText("释放立即加载");
                break;
            case LOADING:
                pbLoading.setVisibility(View.VISIBLE);
                tvLoadState.setText("正在加载...");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handles events in dispatch rather than intercept, so it sees every event even when the
        // child consumes them.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                removeCallbacks(backRunnable);
                isTouch = true;
                // A touch that lands while the layout is still offset, for example during a
                // refresh, resumes pulling at once without the slop check.
                isPulling = pullDownY > 0 || pullUpY < 0;
                childCancelled = false;
                events = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // After a second finger goes down or up, the next move is skipped and only lastY
                // is resynced, so the pointer change does not produce a jump.
                events = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (events == 0) {
                    float dy = ev.getY() - lastY;
                    // The slop is measured from the down point, but the direction comes from the
                    // latest delta.
                    if (!isPulling && Math.abs(ev.getY() - downY) > touchSlop) {
                        // 只有内容到顶（向下拉）或到底（向上拉）时才开始拉动
                        if (dy > 0 && contentCanPullDown() && state != LOADING) {
                            isPulling = true;
                        } else if (dy < 0 && CanLoadmore && contentCanPullUp() && state != REFRESHING) {
                            isPulling = true;
                        }
                    }
                    if (isPulling) {
                        // Keeps moving whichever side is already open. The top side opens only
                        // when pullUpY is 0, the content can pull down, and no load is running.
                        // The finger delta is divided by radio.
                        if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && contentCanPullDown() && state != LOADING)) {
                            pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy / radio));
                        } else if (pullUpY < 0 || (dy < 0 && CanLoadmore && contentCanPullUp() && state != REFRESHING)) {
                            pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy / radio));
                        }
                        float h = Math.max(1, getMeasuredHeight());
                        // radio = 2 + 2·tan(π/2 · offset / height). At offset 0 it is 2, so the
                        // finger moves 2 px per layout pixel; at half the height it is 4, and it
                        // grows without bound near the full height.
                        radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / h * (pullDownY + Math.abs(pullUpY))));
                        if (pullDownY > 0) {
                            // Crossing the threshold toggles between INIT and the release state.
                            // DONE and the busy states are left unchanged, so pulling during them
                            // arms nothing.
                            if (state == INIT && pullDownY >= refreshDist) {
                                changeState(RELEASE_TO_REFRESH);
                            } else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
                                changeState(INIT);
                            }
                        } else if (pullUpY < 0) {
                            if (state == INIT && -pullUpY >= loadmoreDist) {
                                changeState(RELEASE_TO_LOAD);
                            } else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
                                changeState(INIT);
                            }
                        }
                        // Layout reads the new offsets and moves the content and bars.
                        requestLayout();
                    }
                } else {
                    events = 0;
                }
                // Updated even for a skipped move, so the next delta starts from the current
                // position.
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                if (isPulling) {
                    // Release arms the busy state only if the threshold was crossed, and the
                    // listener is called synchronously within this touch event. In either case
                    // backRunnable then retracts to the bar height or to 0.
                    if (state == RELEASE_TO_REFRESH) {
                        changeState(REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else if (state == RELEASE_TO_LOAD) {
                        changeState(LOADING);
                        if (mListener != null) {
                            mListener.onLoadMore(this);
                        }
                    }
                    post(backRunnable);
                }
                break;
            default:
                break;
        }
        if (isPulling) {
            // 拉动时取消子 View 的点击和滚动
            if (!childCancelled) {
                // Sends the child one ACTION_CANCEL copy per gesture, so a pressed item or scroll
                // is abandoned, and recycles the copy after dispatch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                childCancelled = true;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Pulling ends with the gesture. The event is still consumed, so the child never
                // receives the UP.
                isPulling = false;
            }
            return true;
        }
        // When not pulling, events reach the children normally. True is returned either way, so
        // this layout keeps the whole gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the content against the parent spec minus padding, and the
        // layout takes the content size plus padding.
        View content = getPullableView();
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int contentW = 0;
        int contentH = 0;
        if (content != null && content.getVisibility() != View.GONE) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, padW, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, padH, lp.height));
            contentW = content.getMeasuredWidth();
            contentH = content.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(contentW + padW, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentH + padH, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerW = Math.max(0, width - padW);
        if (content != null && content.getVisibility() != View.GONE) {
            LayoutParams lp = content.getLayoutParams();
            // A MATCH_PARENT side may have been measured AT_MOST in the first pass, so it is
            // measured again exactly to the resolved inner size.
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                int wSpec = lp.width == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(widthMeasureSpec, padW, lp.width);
                int hSpec = lp.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(Math.max(0, height - padH), MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(heightMeasureSpec, padH, lp.height);
                content.measure(wSpec, hSpec);
            }
        }
        // The bars are always measured at the full inner width and exactly 60 dp high.
        int barW = MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY);
        headView.measure(barW, MeasureSpec.makeMeasureSpec((int) refreshDist, MeasureSpec.EXACTLY));
        footView.measure(barW, MeasureSpec.makeMeasureSpec((int) loadmoreDist, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Because one offset is always 0, this adds only the open side. A positive offset pushes
        // the content down to reveal the header above it; a negative one pushes it up to reveal
        // the footer. With pullDownY 90 and a 60 px header, the header spans 30 to 90 and the
        // content starts at 90.
        int top = getPaddingTop() + (int) (pullDownY + pullUpY);
        headView.layout(left, top - headView.getMeasuredHeight(), left + headView.getMeasuredWidth(), top);
        View content = getPullableView();
        int contentBottom = top;
        if (content != null && content.getVisibility() != View.GONE) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            contentBottom = top + content.getMeasuredHeight();
        }
        // The footer sits directly under the content, or at top when there is no content.
        footView.layout(left, contentBottom, left + footView.getMeasuredWidth(), contentBottom + footView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any pending animation frame, so it is not posted again after the view leaves the
        // window.
        removeCallbacks(backRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface OnRefreshListener {
        /**
         * 下拉松手后刷新
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 上拉松手后加载更多
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
