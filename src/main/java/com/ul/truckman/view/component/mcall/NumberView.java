/*
 * Draws one dial-pad key. The first measure pass with a nonzero height reads an integer from the
 * view's tag, builds a digit TextView and a letter TextView from the matching numbers row, and
 * applies the normal colors and background. Layout attributes set in the constructor may override
 * the colors, backgrounds and text sizes. onMeasure keeps the key at a 2:1 width-to-height ratio,
 * and dispatchTouchEvent switches between the normal and pressed rows of res as the finger goes
 * down and up.
 */
package com.ul.truckman.view.component.mcall;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ul.truckman.R;

public class NumberView extends LinearLayout {
	
	private Context mContext;
	/**
	 * Indexed by the view's tag: entries 0 to 9 are the digits, 10 is "*" and 11 is "#"; only rows
	 * with a second element supply a letter line.
	 */
	public static final String[][] numbers = {
			{ "0", "+" }, { "1" }, { "2", "ABC" }, { "3", "DEF" },
			{ "4", "GHI" }, { "5", "JKL" }, { "6", "MNO" }, { "7", "PQRS" },
			{ "8", "TUV" }, { "9", "WXYZ" }, { "*" }, { "#" } };

	// 每行依次为：数字颜色、字母颜色、背景资源
	private int[][] res = { 
			{ 0xff767676, 0xffA7A7A7, R.drawable.number_bg_normal }, // 默认
			{ 0xffffffff, 0xffffffff, R.drawable.number_bg_click } };// 点击与选中
	
	private float tv1_size, tv2_size;// 数字大小与文字大小
	private TextView tv1, tv2;
	private boolean isCreate = false;// 防止重复创建
	
	
	public NumberView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.NumberView);
		// The built-in values of res are passed as fallbacks, so any attribute left out of the
		// layout keeps the default color or drawable.
		res[0][0] = ta.getColor(R.styleable.NumberView_colorDigit,res[0][0]);
		res[1][0] = ta.getColor(R.styleable.NumberView_colorPressedDigit,res[1][0]);
		res[0][1] = ta.getColor(R.styleable.NumberView_colorLetter,res[0][1]);
		res[1][1] = ta.getColor(R.styleable.NumberView_colorPressedLetter,res[1][1]);
		res[0][2] = ta.getResourceId(R.styleable.NumberView_srcNormal, res[0][2]);
		res[1][2] = ta.getResourceId(R.styleable.NumberView_srcPressed, res[1][2]);
		// Zero means the size was not set; onMeasure then derives both sizes from the final
		// height.
		tv1_size = ta.getDimension(R.styleable.NumberView_sizeDigit, 0);
		tv2_size = ta.getDimension(R.styleable.NumberView_sizeLetter, 0);
		ta.recycle();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float density = mContext.getResources().getDisplayMetrics().density;
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		// An exact width fixes the height at half of it, so 240 wide gives 240×120; otherwise the
		// measured height sets a width of twice that height.
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
			setMeasuredDimension(w, w/2);
		}else {
			setMeasuredDimension(h*2, h);
		}
		h = getMeasuredHeight();
	
		// onMeasure runs many times, and without the flag every pass would add another pair of
		// TextViews. h is the final height set above. For example, h = 120 with density 2 gives a
		// digit size of 30 and a letter size of 15.
		if(!isCreate && h > 0){
			// The tag must be a decimal string from 0 to 11, because it is parsed and used as an
			// index into numbers.
			String id = getTag().toString();
			if (tv1_size == 0) // 设置数字默认大小
				tv1_size = h / 2.0f / density;// 数字大小
			
			if (tv2_size == 0) // 设置文字默认大小
				tv2_size = tv1_size / 2.0f; // 文字大小 
				
			initTextView(Integer.parseInt(id));
			isCreate = true;
		}
	}
	
	
	/** 创建TextView添加到NumberView中 */
	private void initTextView(int tagId){
		tv1 = new TextView(mContext);
		tv2 = new TextView(mContext);
		
		tv1.setText(numbers[tagId][0]);
		tv1.setTextColor(res[0][0]);
		tv1.setTextSize(tv1_size);
		tv1.setGravity(Gravity.RIGHT);
		// Digits 0 and 2–9 get a letter line. 1, "*" and "#" leave the second TextView empty, and
		// "*" also gets a digit 1.5 times larger.
		if(tagId != 1 && tagId <= 9){
			tv2.setText(numbers[tagId][1]);
			tv2.setTextSize(tv2_size);
			tv2.setTextColor(res[0][1]);
		}else if(tagId == 10){
			tv1.setTextSize(tv1_size * 1.5f);
		}
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// The margin is a quarter of the digit size, rounded: a size of 30 gives 7.5 + 0.5, which
		// truncates to 8.
		lp1.rightMargin = (int)(tv1_size/4 + 0.5);
		addView(tv1, lp1);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// The second TextView is added even when it is empty, so both halves keep equal weight and
		// the right-aligned digit stays in the left half.
		addView(tv2,lp2);
		
		setBackgroundResource(res[0][2]);
	}
	
	
	/** 改变文字或图以表选中于取消效果
	 * @param b true:点击或选中状态*/
	private void changeTextView(boolean b){
		int state = b ? 1:0;
		tv1.setTextColor(res[state][0]);
		tv2.setTextColor(res[state][1]);
		setBackgroundResource(res[state][2]);
	}
	
	
	/** 监听按下与抬起事件 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			changeTextView(true);
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			changeTextView(false);
		}else {
			// Moves and other actions are consumed here and never reach the children or the
			// superclass.
			return true;
		}	
		return super.dispatchTouchEvent(event);
	}
	
	
}
