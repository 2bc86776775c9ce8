package com.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * An on/off switch. Without android:textOn/textOff in the layout it shows 开/关.
 */
public class TTSwitch extends ToggleButton {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public TTSwitch(Context context) {
		this(context, null);
	}

	public TTSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textOn") == null)
			setTextOn("开");
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textOff") == null)
			setTextOff("关");
		// setChecked refreshes the shown text.
		setChecked(isChecked());
	}
}
