/*
 * Serves an array to WheelView as an item count and the label text for each index.
 */
package com.brideza.kafeiattendance.widget.wheel;

import android.content.Context;

/**
 * 数组做数据的滑轮适配器
 * 
 * @param <T>
 *            数组元素的类型
 */
public class ArrayWheelAdapter<T> {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		this.items = items;
	}

	/**
	 * 条目数
	 */
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * 条目显示的文字
	 */
	public CharSequence getItemText(int index) {
		// Outside 0..length-1 it returns null, which WheelView draws as a blank row; CharSequence
		// items come back unchanged and others through toString.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}
}
