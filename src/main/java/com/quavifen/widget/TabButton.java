/*
 * Builds one tab as a LinearLayout that inflates tab_button, gives it the passed width and the
 * full parent height, centered, and shows the given drawable above the given text in its btn_tv
 * view.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavifen.ytsl.R;

public class TabButton extends LinearLayout
{
	
	/**
	 *
	 * @param context  上下文关系
	 * @param img_btn  图片资源
	 * @param text_btn 文字按钮
	 * @param width  按钮宽度
	 */
	public TabButton(Context context, int img_btn,String text_btn,int width)
	{
		super(context);
		
		
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.tab_button, null);
		// The width is used as given, in pixels; the height fills the parent.
		LayoutParams layoutParams=new LayoutParams(width,LayoutParams.FILL_PARENT);
    	layoutParams.gravity=Gravity.CENTER;
    	view.setLayoutParams(layoutParams);
        this.addView(view);
		TextView button = (TextView) view.findViewById(R.id.btn_tv);
		Drawable drawble = context.getResources().getDrawable(img_btn);
		// Only the top slot gets the drawable, at its intrinsic size, which places the icon above
		// the label.
		button.setCompoundDrawablesWithIntrinsicBounds(null,drawble, null, null);
		button.setText(text_btn);
	}

}
