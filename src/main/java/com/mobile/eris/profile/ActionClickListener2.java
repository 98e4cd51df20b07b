/*
 * Handles clicks for several profile screens in one listener. actionType picks the branch, and
 * each branch casts target and payload to the types it needs, so the constructor arguments must
 * match that type. Branch 0 starts a payment request, 1 marks a tapped photo, 2 replaces an open
 * dialog with the confirm dialog, 3 opens the photo screen, and any other value runs loader task
 * 140. Every branch logs its exceptions to CrashReporter instead of letting them reach the click
 * dispatcher.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.TextItem;
import com.mobile.eris.model.UserProfile3;

import java.util.ArrayList;
import java.util.HashMap;

import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import app.ui.MediaListAdapter;
import payment.ui.WalletFragment;
import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

public final class ActionClickListener2 implements View.OnClickListener {
	public final int actionType;

	public final Object target;
	
	public final Object payload;
	
	public ActionClickListener2(Object target, Object payload, int actionType) {
		this.actionType = actionType;
		this.target = target;
		this.payload=payload;
	}

	@Override
	public final void onClick(View view) {
		switch (this.actionType) {
		case 0:
			try{
				ProfileEditFragment fragment=(ProfileEditFragment)this.target;
				// The WalletFragment is created on the first click only and kept in the fragment;
				// later clicks reuse it and only replace its profile callback.
				if(fragment.photoLoader==null){
					WalletFragment walletFragment= new WalletFragment();
					walletFragment.activity = fragment.updateUserActivity;
					fragment.photoLoader= walletFragment;
				}
				fragment.photoLoader.profile = (ProfileCallback)this.payload;
				fragment.photoLoader.requestPayment();
			}catch(Exception ex){
			    CrashReporter.instance.logError(ex,true);
		    }
			break;
		case 1:
			try{
				// Clears every image in the payload list before setting the drawable on the tapped
				// view, so only one photo carries it at a time.
				for (ImageView v:(ArrayList<ImageView>)this.payload){
					v.setBackground(null);
				}
				view.setBackground(((ProfilePhotoDialog)this.target).activity.getDrawable(2131231709));
				AppSession session = AppSession.instance;
				if (session.userProfile.getTextItems()!=null){
					for(Object item : session.userProfile.getTextItems()){
						   TextItem photo = (TextItem) item;
						   // The first item whose number equals the tapped view's id becomes
						   // selectedPhoto. When nothing matches, the previous selection stays.
						   if (photo.getNumber().equals(view.getId())){
							   ((ProfilePhotoDialog)this.target).selectedPhoto= photo;
							   break;
						   }
					 }
				}
			}catch(Exception ex){
				CrashReporter.instance.logError(ex,true);
			}
			break;
		case 2:
			// The dialog is kept in the layout's tag. It is dismissed before the confirm dialog
			// for the same owner opens.
			try{
				((AlertDialog)((LinearLayout)this.payload).getTag()).dismiss();
				ProfileEditFragment.showConfirmDialog(((ProfileInfoDialogClickListener)this.target).owner);
			}catch(Exception ex){
				CrashReporter.instance.logError(ex,true);
			}
			break;
		case 3:
			try{
				final Intent intent = new Intent(((MediaListAdapter)this.target).activity, PhotoActivity.class);
				intent.putExtra("actionType", "ACTION_SHOW_PHOTOS_FULLSCREEN");				
				// The current user goes through the shared TaskHandler map under PERSON rather
				// than in the intent. The screen is started for a result with request code 4.
				intent.putExtra("currentPhoto", ((UserProfile3)this.payload).getUserId());				
				((HashMap) TaskHandler.getInstance().target).put("PERSON", AppSession.instance.currentUser);
				((UpdateUserActivity)((MediaListAdapter)this.target).source).startActivityForResult(intent, 4);
			}catch(Exception ex){
				CrashReporter.instance.logError(ex,true);
			}
			break;
		default:
			try{
				ProfilePhotosFragment fragment=(ProfilePhotosFragment)this.target;
				final ImageView ib = (ImageView)this.payload;			
				ProfileCallback callback= new ProfileCallback(fragment,ib,2);
				// This inner catch takes Throwable, so failures from the loader itself are logged.
				// The outer catch covers the casts of target and payload.
				try{
					((ImageLoader) MainActivity.appState.loader).execute(fragment, 140, true,callback);
				} catch (Throwable e) {
					CrashReporter.instance.logError(e,true);
				}
			}catch(Exception ex){
				CrashReporter.instance.logError(ex,true);
			}
			break;
		}
	}
}
