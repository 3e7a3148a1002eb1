/*
 * Wraps an existing prompt layout and looks up its text and progress bar once. showPrompt sets the
 * message, shows or removes the bar, and makes the layout visible; hidePrompt hides the whole
 * layout.
 */
package com.ul.truckman.view.component.mcall;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ul.truckman.R;

public class PromptView {
	
	private TextView tv_prompt;
	private ProgressBar bar;
	private View promptlayout;
	
	
	public PromptView(View view){
		promptlayout = view;
		tv_prompt = (TextView) promptlayout.findViewById(R.id.prompt_text);
		bar = (ProgressBar) promptlayout.findViewById(R.id.prompt_progressbar);
	}
	
	
	/** 显示提示界面
	 * @param isshowbar : 进度条是否显示出来
	 * @param errorinfo : 显示文本
	 */
	public void showPrompt(boolean isshowbar, String errorinfo){
		tv_prompt.setText(errorinfo);
		if(isshowbar){
			bar.setVisibility(View.VISIBLE);
		}else {
			// GONE rather than INVISIBLE, so the hidden bar takes up no space.
			bar.setVisibility(View.GONE);
		}
		promptlayout.setVisibility(View.VISIBLE);
	}
	
	
	/** 关闭提示页面*/
	public void hidePrompt(){
		promptlayout.setVisibility(View.GONE);
	}
	
}
