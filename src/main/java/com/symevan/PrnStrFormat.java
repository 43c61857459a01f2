package com.symevan;

import com.symevan.enums.PrnTextStyle;

/**
 * Plain holder of a text style and a text size; no field is checked.
 */
public class PrnStrFormat 
{
	private PrnTextStyle style;
	
	private int textSize;
	
	public PrnTextStyle getStyle() {
		return style;
	}

	public void setStyle(PrnTextStyle style) {
		this.style = style;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

}
