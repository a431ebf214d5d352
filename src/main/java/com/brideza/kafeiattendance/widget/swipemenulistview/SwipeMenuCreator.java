package com.brideza.kafeiattendance.widget.swipemenulistview;

/**
 * 为每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {

	/**
	 * 往菜单里添加菜单项
	 */
	void create(SwipeMenu menu);
}
