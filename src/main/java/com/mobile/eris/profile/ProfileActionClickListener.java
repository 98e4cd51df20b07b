/*
 * Routes taps on the profile edit screen to balance, conversion, validation, theme and coin
 * actions. actionType picks the action, and the owner's updateUserActivity is the launching
 * context. Values 0 and 3 open the transaction list for diamonds or coins, 1 and 2 the two
 * conversion popups, 4 photo validation, 5 themes, 6 the coin purchase dialog, 7 the earnings
 * update, and 8 or any other value the coin info dialog. Each branch logs its failure to
 * CrashReporter and returns.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.ThemeActivity;

import app.dialogs.AppDialogs;
import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

public final class ProfileActionClickListener implements View.OnClickListener {
	public final int actionType;
	public final ProfileEditFragment owner;
	
	public ProfileActionClickListener(ProfileEditFragment owner,int actionType) {
		this.actionType = actionType;
		this.owner=owner;
	}

	@Override
	public final void onClick(View view) {
		switch (this.actionType) {
		case 0:
			try{
                // The transactionType extra tells the transaction screen which balance to list.
                final Intent intent = new Intent(this.owner.updateUserActivity, BalanceTrnActivity.class);
                intent.putExtra("transactionType", "diamond");
                this.owner.updateUserActivity.startActivity(intent);
			}catch(Throwable ex){
				CrashReporter.instance.logError(ex,true);
			}
			break;
		case 1:
			try{
			   // Both conversion popups get a DialogDismissCallback over the same infoDialog. They
			   // differ only in its second argument: 0 here and 1 for the coin-to-diamond popup.
			   this.owner.showDiamondConvertToCoinPopup(this.owner.updateUserActivity,this.owner, new DialogDismissCallback(this.owner.infoDialog,0));
		    }catch(Throwable ex){
			   CrashReporter.instance.logError(ex,true);
		    }				
			break;
		case 2:
			try{
			   this.owner.showCoinConvertToDiamondPopup(this.owner.updateUserActivity,this.owner, new DialogDismissCallback(this.owner.infoDialog,1));
			}catch(Throwable ex){
			    CrashReporter.instance.logError(ex,true);
			}
			break;
		case 3:
			try{
                final Intent intent = new Intent(this.owner.updateUserActivity, BalanceTrnActivity.class);
                intent.putExtra("transactionType", "coin");
                this.owner.updateUserActivity.startActivity(intent);
			}catch(Throwable ex){
				CrashReporter.instance.logError(ex,true);
			}
			break;
		case 4:
			try{
			    AppSession session = AppSession.instance;
			    // Validation opens only when the current user has at least one photo. A null or
			    // empty array shows the notice dialog instead.
			    if (session.currentUser.getPhotos()!=null && session.currentUser.getPhotos().length!=0){
						final Intent intent = new Intent(this.owner.updateUserActivity, PhotoValidatorActivity.class);		
						this.owner.updateUserActivity.startActivity(intent);
				}else{
					AppDialogs.instance.showNoticeDialog();
				}
			}catch(Exception ex){
			    CrashReporter.instance.logError(ex,true);
		    }
			break;
		case 5:
			try{
				final Intent intent = new Intent(this.owner.updateUserActivity, ThemeActivity.class);		
				this.owner.updateUserActivity.startActivity(intent);
			}catch(Exception ex){
			   CrashReporter.instance.logError(ex,true);
		    }
			break;
		case 6:
			try{
			    ProfileEditFragment.showCoinPurchaseDialog(this.owner,this.owner.infoDialog);
			 }catch(Exception ex){
			   CrashReporter.instance.logError(ex,true);
		    }
			break;
			
		case 7:
			try{
				// isGuest is set before updateUserEarnings runs.
				AppSession.instance.isGuest = true;
				this.owner.updateUserEarnings(this.owner);
			 }catch(Exception ex){
			   CrashReporter.instance.logError(ex,true);
		    }
			break;
		case 8:
			try{
			    ProfileEditFragment.showCoinInfoDialog(this.owner);
			 }catch(Exception ex){
			   CrashReporter.instance.logError(ex,true);
		    }
			break;
		// Unknown action types fall back to the same coin info dialog as 8.
		default:
			try{
			    ProfileEditFragment.showCoinInfoDialog(this.owner);
			 }catch(Exception ex){
			   CrashReporter.instance.logError(ex,true);
		    }
			break;
		}
	}
}
