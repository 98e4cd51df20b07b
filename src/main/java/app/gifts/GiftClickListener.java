/*
 * Handles taps in one of two modes fixed by the constructor used: kind 0 for GiftPagerAdapter
 * tiles, kind 1 for ReactionOverlay views. Kind 0 opens the adapter's picker dialog or forwards
 * the tile to its GiftPanel. Kind 1 opens a profile card and may animate a gift. Exceptions in
 * both paths go to CrashReporter.
 */
package app.gifts;

import android.view.View;

import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;

import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.UserProfile2;

import R.ChatOverlayPanel;
import R.LiveBroadcastScreen;

public final class GiftClickListener implements View.OnClickListener
{
    public final Object owner;
    public final int kind; // Identifier for class being wrapped
    public final BaseModel gift;
    /**
     * Holds the container View in kind 1 and the viewKey string in kind 0; onClick casts it to
     * match the kind.
     */
    public final Object extra;
    public final String itemKey;
    
    /**
     * In kind 0, true opens the picker dialog instead of selecting; in kind 1, true skips the
     * overlay animation.
     */
    public final boolean useDialog;
    public final View view;
    
    public GiftClickListener(ReactionOverlay owner, Member gift, 
    boolean useDialog, View caller, View container, String tag)
    {
        kind = 1; 
        this.owner = owner;
        this.gift = gift;
        this.useDialog = useDialog;
        this.view = caller;
        this.extra = container;
        this.itemKey = tag;
    }
    
    public GiftClickListener(GiftPagerAdapter owner, boolean useDialog, View caller, 
    UserProfile2 gift, String mediaKey, String viewKey)
    {
        kind = 0;
        this.owner = owner;
        this.useDialog = useDialog;
        this.view = caller;
        this.gift = gift;
        // mediaKey goes into itemKey and viewKey into extra, so selectGift later receives them in
        // that order.
        this.itemKey = mediaKey;
        this.extra = viewKey;
    }
    
    @Override
    public void onClick(View v)
    {
        GiftPanel handler;
        UserProfile2 user;
        String tag1;
        String tag2;
        LiveBroadcastScreen overlay;
        
        switch(kind) 
        {
            case 0: try { // Called from GiftPagerAdapter
            if(useDialog) { GiftPagerAdapter.showDialog((GiftPagerAdapter)owner); return; }
            handler = ((GiftPagerAdapter)owner).handler; 
            user = (UserProfile2) gift;
            tag1 = itemKey; tag2 = (String)extra; 
            handler.selectGift(view, user, tag1, tag2); } 
            catch(Exception ex) { CrashReporter.instance.logError(ex, true); }; return;
            
            default: try { // Called from ReactionOverlay
            overlay = (LiveBroadcastScreen)((ReactionOverlay)owner).target; 
            overlay.showProfileCard((Member)gift);
            // The animation uses the caller view as an argument, so it is skipped when that view
            // is null.
            if(useDialog == false && view != null)
            {
                ChatOverlayPanel panel = (LiveBroadcastScreen)((ReactionOverlay)owner).target; 
                View v2 = (View)extra; tag1 = itemKey; 
                panel.giftAnimator.animateOverlay(
                    v2, tag1, view, panel.messageList, true, useDialog, null);
            }} catch(Exception ex) { CrashReporter.instance.logError(ex, true); }; return;
        }
    }    
}
