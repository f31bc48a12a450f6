package com.calbezo.mamibaoxiang.ACSP;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * The device's font metrics: Robolectric's legacy graphics measure no text. Each character is
 * 0.6 of the text size wide, 0.8 above the baseline and 0.2 below it; blanks leave no ink.
 */
@Implements(Paint.class)
public class ShadowFontPaint extends ShadowPaint {

	@RealObject
	private Paint realPaint;

	@Implementation
	protected void getTextBounds(String szText, int nStart, int nEnd, Rect bounds) {
		float fSize = realPaint.getTextSize();
		if (szText.substring(nStart, nEnd).trim().isEmpty()) {
			bounds.setEmpty();
			return;
		}
		bounds.set(0, Math.round(-0.8f * fSize), Math.round(0.6f * fSize * (nEnd - nStart)), Math.round(0.2f * fSize));
	}
}
