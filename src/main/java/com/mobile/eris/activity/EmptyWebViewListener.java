/*
 * No-op implementation of the activity, bitmap and input callback interfaces: each callback does
 * nothing, and onInput always reports the input as handled by returning true.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.InputCallback;

import java.util.List;

public final class EmptyWebViewListener implements ActivityCallbacks, BitmapCallback, InputCallback
{

	@Override
	public void onBitmapReady(Bitmap bitmap)
	{

	}

	@Override
	public void onReset() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onAction() {
	}

	@Override
	public boolean onInput(View v, String url, String label, List labels)
	{
		return true;
	}

}
