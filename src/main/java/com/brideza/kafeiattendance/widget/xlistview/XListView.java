/*
 * Extends ListView with a pull-to-refresh header added as row 0 and a load-more footer added with
 * the first adapter. onTouchEvent tracks each drag: at the top it grows the header, and at the
 * bottom it adds up a pull-up distance. On release it calls onRefresh or onLoadMore, or lets go.
 * The caller ends each with stopRefresh or stopLoadMore; until then the flags block a second
 * start.
 */
package com.brideza.kafeiattendance.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brideza.kafeiattendance.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * <p>
 * 第0行是刷新头部，所以列表项的 position 要减1；
 * 下拉超过头部高度后松手刷新（onRefresh），到底部上拉或点击底部加载更多（onLoadMore）。
 */
public class XListView extends ListView {

	/** 下拉的阻尼 **/
	private final static float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离松手就加载更多 **/
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no previous touch position is known.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	/** 头部内容的高度，下拉超过它才刷新 **/
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	/** 上拉的距离 **/
	private float mPullUpDistance;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = getResources().getDimensionPixelSize(
				R.dimen.xlistview_header_height);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且加在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears the loading flag, so a load started earlier no longer blocks the
			// next one.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// The header's setter clamps negative heights to 0; while refreshing, the state is left
		// alone.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list scrolled to the header while it is resized.
		setSelection(0);
	}

	/**
	 * 刷新中保持头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		// While refreshing, the header settles at exactly its content height.
		mHeaderView.setVisiableHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores repeat requests, from a click or a pull, while a load is running.
		if (mPullLoading)
			return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a move that arrives without a recorded down event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down since the last event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The drag is divided by 1.8, so a 90 px downward move grows the header by 50 px.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 第一项显示时，头部显示或者下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mPullUpDistance > 0 || deltaY < 0)) {
				// 最后一项显示时，上拉
				mPullUpDistance -= deltaY / OFFSET_RADIO;
				// Example: moving the finger 90 px up adds 50 to the distance, which is not above
				// 50, so the footer stays normal until pulled further.
				mFooterView.setState(mPullUpDistance > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
						: XListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			// Any other action, including up and cancel, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mHeaderView.getVisiableHeight() > 0) {
				// Example: a header at 120 with a content height of 100 starts a refresh and
				// settles at 100; a header at 80 collapses to 0.
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			} else if (mPullUpDistance > 0) {
				if (mPullUpDistance > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else {
					mFooterView.setState(XListViewFooter.STATE_NORMAL);
				}
			}
			mPullUpDistance = 0;
			break;
		}
		// Every event also reaches ListView, so the list still scrolls.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
