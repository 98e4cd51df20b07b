/*
 * Lets the user pick a contact to send shared images or forwarded messages to, or, in selection
 * mode, to pick a profile. onCreate first gathers shared image URIs (at most 10) or a forward
 * list, and closes with a toast if there is nothing to send and no selection mode. When the intent
 * carries a dynamic-shortcut id, findShortcutContact resolves that contact and the screen passes
 * straight to PhotoShareActivity. Otherwise it builds a searchable grid and fills a ContactPicker
 * from two "msglist" fetches. The clear button's tag, "search" or "close", decides whether back
 * and up close the screen or only trigger that button.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import com.mobile.eris.R;

import app.callback.ImageCallback;
import app.dialog.ClickHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.ui.AdapterUpdater;
import app.ui.ContactPicker;
import app.ui.PhotoTask;
import app.ui4.AdAwareAdapter;
import app.ui4.GridPager;
import app.ui4.MultiSelectController;

import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TypedEvent;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseActivity implements ResultListener {

    public boolean selectionMode;
  
    public ArrayList imageList = new ArrayList();
    public ArrayList forwardMessages;
  
    public GridView contactGrid;
    public ContactPicker contactHelper;
    public ImageView clearButton;

    @Override
    public void finish() {
        try {
            super.finish();
            GridPager gridHelper = contactHelper;
            if (gridHelper != null) {
                AdAwareAdapter adapter = gridHelper.adapter;
                if (adapter != null) {
                    MultiSelectController multiSelectHelper
                        = adapter.adHelper;
                    if (multiSelectHelper != null) {
                        multiSelectHelper.selectionListener = null;
                    }
                }
            }
        } catch (Exception t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public void onBackPressed() {
        // While the clear button is tagged "close", back triggers its click instead of leaving the
        // screen.
        if (clearButton != null && "close".equals(clearButton.getTag())) {
            clearButton.callOnClick();
        } else {
            super.onBackPressed();
            // Called explicitly so the overridden cleanup in finish runs.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            readIntentExtras();
            // readIntentExtras finishes the activity when more than 10 images were shared, and
            // setup stops here.
            if (isFinishing()) {
                return;
            }
            Post messageExtra = null;
            if (getIntent().getExtras() != null) {
                selectionMode = getIntent().getBooleanExtra("CONTACT_SELECTION_OBSERVER", false);
            }
            // A shortcut is looked up only when there is something to send or a profile is being
            // selected.
            if ((selectionMode)
                || ((imageList != null && imageList.size() != 0)
                || (forwardMessages != null && forwardMessages.size() != 0))) {
                messageExtra = findShortcutContact(getIntent());
            } else {
                showToast(AppUtils.getLocalizedString(this,R.string.no_media_extra));
                finish();
                return;
            }
			// Without a shortcut contact the normal list screen is built; with one, no layout is
			// set at all.
			if(messageExtra == null){
				setContentView(R.layout.contact_list_activity);
				Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
				setSupportActionBar(toolbar);
				if (getSupportActionBar() != null) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setDisplayShowHomeEnabled(true);
				}
				setupViews();
				observeMessages();	
			}else{
				// The single shortcut contact is passed on as a one-element forward list next to
				// the shared images.
				ArrayList list = new ArrayList();
				list.add(messageExtra);
				if(contactHelper == null){
					ContactPicker picker = new ContactPicker();
					picker.activity = this;
					contactHelper = picker;
					// hand the shared images and the shortcut contact over to the photo share screen
					Intent intent = new Intent(picker.activity, PhotoShareActivity.class);
					intent.putParcelableArrayListExtra("IMAGE_LIST", imageList);
					intent.putExtra("FORWARD_MESSAGE_LIST", list);
					picker.activity.startActivity(intent);
					picker.activity.finish();
				}
			}
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
			if (item.getItemId() == android.R.id.home) {
				if (clearButton != null && "close".equals(clearButton.getTag())) {
					clearButton.callOnClick();
				} else {
					finish();
				}
			}
			return super.onOptionsItemSelected(item);
		} catch (Throwable t) {
			CrashReporter.instance.logError(t, true);
            return true;
        }
    }


    /**
     * No task results are handled here, and onPreExecute below sends no request data.
     */
    @Override
    public void onPostExecute(MainActivity context, int module, ItemPayload payload) {

    }

    @Override
    public String onPreExecute(MainActivity context, int module, Object... params) {
        String param = null;
        return param;
    }

   

    public void setupViews() {
        contactGrid = (GridView) findViewById(R.id.contactGrid);
        clearButton = (ImageView)findViewById(R.id.clearTag);
        EditText searchBox = (EditText) findViewById(R.id.search_contact);
        TextView promptView = (TextView) findViewById(R.id.choose_contact_prompt);
        // Images take priority for the prompt, then selection mode, then forwarding.
        if (imageList != null && imageList.size() > 0) {
            promptView.setText(AppUtils.getString(R.string.choose_contact_prompt));
        } else if (selectionMode) {
            promptView.setText(AppUtils.getString(R.string.choose_profile_prompt));
        } else {
            promptView.setText(AppUtils.getString(R.string.choose_forward_prompt));
        }
        // Starts tagged "search"; the back and up handlers compare this tag against "close".
        clearButton.setTag("search");
        clearButton.setOnClickListener(new ClickHandler(this,19,searchBox,promptView));
        searchBox.addTextChangedListener(new SearchTextWatcher(this, searchBox, 0));
    }

    /**
     * Returns the liked entry whose owner id equals the shortcut id, or else a new Post whose
     * owner has that id and the shortcut's "NAME" extra. It returns null when there is no shortcut
     * id or no matching shortcut, and also on any error, such as a non-numeric id failing
     * Long.parseLong.
     */
    public Post findShortcutContact(Intent intent) {
        try {
            if (intent.getExtras() != null) {
                String id = intent.getExtras().getString(ShortcutManagerCompat.EXTRA_SHORTCUT_ID);
                if (id != null) {
                    List<ShortcutInfoCompat> shortCuts = ShortcutManagerCompat.getDynamicShortcuts(this);
                    if (shortCuts != null) {
                        for (ShortcutInfoCompat shortcut : shortCuts) {
                            if (id.equals(shortcut.getId())) {
                                // The shortcut id is the profile id as text; for example, "42"
                                // gives 42L.
                                Long profileId = Long.parseLong(id);
                                ItemList likes = SyncManager.getInstance().getLikes();
                                if (likes != null && likes.getItems() != null) {
                                    for (TypedEvent event : (List<TypedEvent>) likes.getItems()) {
                                        if (profileId.equals(event.getType().getOwner().getUserId())) {
                                            return event.getType();
                                        }
                                    }
                                }
                                // Fallback when the likes list holds no match: a minimal Post
                                // carrying only the owner.
                                String name = shortcut.getIntent().getExtras().getString("NAME");
                                Post update = new Post();
                                Order owner = new Order();
                                owner.setUserId(profileId);
                                owner.setName(name);
                                update.setOwner(owner);
                                return update;
                            }
                        }
                    }
                }
            }
        } catch (Exception t) {
            CrashReporter.instance.logError(t, true);
        }
        return null;
    }

    public void observeMessages() {

        // Does nothing unless setupViews has found the grid.
        if (contactGrid != null) {
             try{
                if (contactHelper == null) {
                    ContactPicker picker = new ContactPicker();
                    try {
                        picker.activity = this;
                        picker.contactGrid = contactGrid;
                        // A failure while building the grid is logged, and the picker is still
                        // kept.
                        picker.setUpGrid();
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    contactHelper = picker;
                }
                ContactPicker helper = contactHelper;
                // The picker's multi-select follows the selection-mode extra.
                helper.multiSelect = selectionMode;
                PhotoTask task = new PhotoTask();

                task.target = new AdapterUpdater(helper);
                task.height = 2;
                // Both fetches share one PhotoTask whose target updates the picker, so both result
                // sets land in the same grid.
                SyncManager.getInstance().fetchWrapperData("msglist", String.valueOf(2), new ImageCallback(task, 2, 1));
                SyncManager.getInstance().fetchWrapperData("msglist", String.valueOf(0), new ImageCallback(task, 0, 1));
             }catch(Throwable th){
                 CrashReporter.instance.logError(th, true);
             }
        }
    }

    public void readIntentExtras() {
        imageList = TaskHandler.collectSharedUris(this, getIntent(), false);
        // Example: sharing 11 images shows the limit toast and closes; 10 are accepted.
        if (imageList != null && imageList.size() > 10) {
            showToast(AppUtils.getString(R.string.too_many_images, 10));
            finish();
            return;
        }
        // The forward list is read only when no images were shared.
        if (imageList == null || imageList.size() == 0) {
            forwardMessages = (ArrayList) getIntent().getSerializableExtra("FORWARD_MESSAGE_LIST");
        }
    }
}
