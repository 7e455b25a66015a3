/*
 * A TextView subclass that only passes its context and layout attributes on to TextView and adds
 * no behaviour.
 */
package com.zenbeza.storyofend.helperclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash screen's status text.
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
