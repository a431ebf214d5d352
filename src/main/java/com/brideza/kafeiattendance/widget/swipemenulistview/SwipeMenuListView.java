/*
 * Extends the pull-to-refresh XListView so that each row can be dragged left to reveal a menu.
 * setAdapter wraps the caller's adapter in a SwipeMenuAdapter. Its createMenu asks the current
 * SwipeMenuCreator for menu items, and its onItemClick passes clicks on to the
 * OnMenuItemClickListener. onTouchEvent runs a small state machine over each gesture. DOWN picks
 * the touched row. MOVE decides, once the finger passes the touch slop, whether the gesture is
 * vertical (left to the list) or horizontal (drives the row's swipe). UP or CANCEL snaps the row
 * open or closed. During a horizontal swipe the list itself gets a synthetic cancel, so it neither
 * scrolls nor clicks.
 */
package com.brideza.kafeiattendance.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.brideza.kafeiattendance.widget.xlistview.XListView;

/**
 * 可侧滑出菜单的下拉刷新列表
 * <p>
 * 每一行向左滑动露出 SwipeMenuCreator 创建的菜单，点击菜单项回调
 * OnMenuItemClickListener.onMenuItemClick(行号, 菜单, 菜单项序号)，行号是适配器里的位置（不含头部）。
 * 下拉刷新、加载更多同 XListView。
 */
public class SwipeMenuListView extends XListView {

	/**
	 * Gesture states: NONE until movement passes the touch slop, X once the gesture drives a row,
	 * Y once it is treated as list scrolling; Y is kept until the next DOWN resets the state.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	/**
	 * Pixels a finger must move before a direction is chosen, read from ViewConfiguration in init.
	 */
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	/**
	 * Adapter position under the latest DOWN, from pointToPosition; it is kept across gestures so
	 * the next DOWN can tell whether it landed on the same row.
	 */
	private int mTouchPosition;
	/** 正在滑动（或菜单打开）的行 **/
	private SwipeMenuLayout mTouchView;
	/**
	 * Row offset when the current swipe began: 0 for a fresh swipe, or the open offset when
	 * resuming on an open row; MOVE adds the drag distance to it.
	 */
	private int mStartOffset;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	/**
	 * Every constructor ends in init(), so the slop and the state are set however the view is
	 * created.
	 */
	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mTouchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list sees the wrapper, not the caller's adapter; mMenuCreator is read each time a
		// menu is built, so a creator set after setAdapter is still used for rows built later.
		super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
			@Override
			public void createMenu(SwipeMenu menu) {
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
			}

			@Override
			public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				// The parent of the clicked SwipeMenuView is cast to the row's SwipeMenuLayout,
				// whose getPosition() is the row number given to the listener.
				SwipeMenuLayout layout = (SwipeMenuLayout) view.getParent();
				// With no listener, flag stays false, so a click on a menu item always closes the
				// menu.
				boolean flag = false;
				if (mOnMenuItemClickListener != null) {
					flag = mOnMenuItemClickListener.onMenuItemClick(
							layout.getPosition(), menu, index);
				}
				// 返回false时关闭菜单
				if (!flag) {
					layout.closeMenu();
				}
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.mOnSwipeListener = onSwipeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Saved before mTouchPosition is overwritten, so the check below can compare this
			// DOWN's row with the previous one.
			int oldPos = mTouchPosition;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A DOWN on the same row whose menu is open resumes dragging from its current offset,
			// and the event is consumed without reaching the list.
			if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
				// 在打开的行上继续滑动
				mTouchState = TOUCH_STATE_X;
				mStartOffset = mTouchView.getOffset();
				return true;
			}
			if (mTouchView != null && mTouchView.isOpen()) {
				// 点了别的行，先关闭已打开的菜单
				mTouchView.closeMenu();
				mTouchView = null;
				// The DOWN still reaches the list, so this touch can scroll or click normally;
				// because mTouchView is now null, MOVE in this gesture cannot start a swipe.
				return super.onTouchEvent(ev);
			}
			// Child index is the position minus the first visible position; if no SwipeMenuLayout
			// is found there (for example a header, or a point outside any row), mTouchView is
			// null and swiping is blocked.
			View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
			mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
			mStartOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(ev.getY() - mDownY);
			float dx = Math.abs(ev.getX() - mDownX);
			if (mTouchState == TOUCH_STATE_X) {
				// Offset grows as the finger moves left. A DOWN at x=300 and a MOVE at x=220 give
				// swipe(80); resuming an open row at offset 120 and moving right by 30 gives
				// swipe(90).
				mTouchView.swipe(mStartOffset + (int) (mDownX - ev.getX()));
				// The list gets a CANCEL copy and drops any pending press or scroll, while this
				// view consumes the real event.
				cancelSuper(ev);
				return true;
			} else if (mTouchState == TOUCH_STATE_NONE) {
				// Vertical is tested first, so a diagonal move past the slop on both axes counts
				// as scrolling; with a slop of 8, dy 10 and dx 20 give state Y.
				if (dy > mTouchSlop) {
					mTouchState = TOUCH_STATE_Y;
				} else if (dx > mTouchSlop && mTouchView != null) {
					mTouchState = TOUCH_STATE_X;
					// onSwipeStart fires only when MOVE switches the state to X.
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeStart(mTouchPosition);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only gestures that turned horizontal are settled here; all others fall through to
			// the list.
			if (mTouchState == TOUCH_STATE_X) {
				// 滑出超过一半就打开，否则关闭
				if (mTouchView.getOffset() > mTouchView.getMenuView().getMeasuredWidth() / 2) {
					// With a menu 200 px wide, an offset of 101 opens the menu and an offset of
					// 100 closes it; an opened row stays in mTouchView so the next DOWN can resume
					// it or close it.
					mTouchView.openMenu();
				} else {
					mTouchView.closeMenu();
					// A closed row is forgotten, so the next DOWN looks its row up afresh.
					mTouchView = null;
				}
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeEnd(mTouchPosition);
				}
				cancelSuper(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 横向滑动时，让列表本身取消这次触摸（不点击、不滚动）
	 */
	private void cancelSuper(MotionEvent ev) {
		// obtain copies the event, so the caller's event keeps its own action; the copy is
		// recycled once the list has seen it.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	/**
	 * 菜单项点击的回调
	 */
	public interface OnMenuItemClickListener {
		/**
		 * @param position
		 *            行在适配器里的位置
		 * @param menu
		 *            该行的菜单
		 * @param index
		 *            菜单项的序号
		 * @return false 关闭菜单
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 侧滑开始、结束的回调
	 */
	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}
}
