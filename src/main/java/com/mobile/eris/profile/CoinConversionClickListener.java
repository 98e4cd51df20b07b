/*
 * Turns a tap on one of three coin-conversion buttons into a confirmation request. The stored
 * option picks the tier: 0 passes the base price with 30, 1 triples the price with 90, and any
 * other value multiplies it by six with 180. Each tier goes to
 * ProfileEditFragment.confirmConversion with the same two dialogs and balance.
 */
package com.mobile.eris.profile;
import app.deviceinfo.CrashReporter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CoinConversionClickListener implements View.OnClickListener {
	public final ProfileEditFragment fragment;
	public final AlertDialog parentDialog;
	public final AlertDialog amountDialog;
	public final Integer balance;
	public final Integer price;
	public final int option;

	public CoinConversionClickListener(ProfileEditFragment profileEditFragment, AlertDialog alertDialog, AlertDialog alertDialog2, Integer balance, Integer price, int option) {
		this.option = option;
		this.fragment = profileEditFragment;
		this.parentDialog = alertDialog;
		this.amountDialog = alertDialog2;
		this.balance = balance;
		this.price = price;
	}

	@Override
	public final void onClick(View view) {
		// Only the price and day count differ between branches. For example, price 10000 becomes
		// 30000 for option 1 and 60000 for option 2. Each branch logs its exception and returns.
		switch (option) {
			case 0:
				try {
					ProfileEditFragment.confirmConversion(this.fragment, this.parentDialog, this.amountDialog, this.balance, this.price, 30);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
			case 1:
				try {
					ProfileEditFragment.confirmConversion(this.fragment, this.parentDialog, this.amountDialog, this.balance, Integer.valueOf(this.price.intValue() * 3), 90);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
			default:
				try {
					ProfileEditFragment.confirmConversion(this.fragment, this.parentDialog, this.amountDialog, this.balance, Integer.valueOf(this.price.intValue() * 6), 180);
				} catch (Exception e) {
					CrashReporter.instance.logError(e, true);
				}
				return;
		}
	}

}
