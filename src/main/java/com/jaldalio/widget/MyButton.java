package com.jaldalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.jaldalio.ex2.R;

/**
 * @filename MyButton.java
 * 当属于这个按钮组的某个按钮被选中时，本组内的其他按钮将会失去选中状态
 */

public class MyButton extends Button {
	private boolean isSelect = false; // 按钮是否被选中
	private Drawable mDrawable = null;
	private Drawable mDrawablePressed = null;

	private int mGroupId = 0;

	/**
	 * @param groupId 属于按钮组的标识
	 */
	public MyButton(Context context, String string, int groupId) {
		super(context);
		mDrawable = context.getResources().getDrawable(R.drawable.button_header);
		mDrawablePressed = context.getResources().getDrawable(
		        R.drawable.button_header_pressed);
		mGroupId = groupId;
		setBackgroundDrawable(mDrawable);
		setText(string);
		setClickable(true);
		setFocusable(true);
	}

	/** 获得该按钮的标识 */
	public int getGroupId() {
		return mGroupId;
	}

	/** 根据被点击按钮的标识更新本按钮的选中状态 */
	public void clickButtonInGroup(int groupId) {
		if (groupId == mGroupId && !isSelect) {
			isSelect = true;
			this.setBackgroundDrawable(mDrawablePressed);
		} else if (groupId != mGroupId && isSelect) {
			isSelect = false;
			this.setBackgroundDrawable(mDrawable);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background already follows isSelect: clickButtonInGroup sets it when isSelect
		// changes, so a draw does not swap it.
		super.onDraw(canvas);
	}

}
