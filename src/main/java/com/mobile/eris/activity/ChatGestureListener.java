/*
 * Turns gestures on chat message views into actions. A press records the touch point with the
 * chat's controller, a long press toggles the selection of the touched item, and a single tap
 * opens a story, a map location or a full-screen attachment gallery. Every handler reads the
 * touched view from the activity's anchorView, which ChatTouchListener sets just before passing
 * the event to the gesture detector. Exceptions are logged, not thrown.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import app.callback.ChatImageDrawable;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;
import app.ui4.GridPager;
import common.TransitionSettings;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;
import com.mobile.eris.model.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public final class ChatGestureListener implements GestureDetector.OnGestureListener {
    public final ChatActivity activity;

    public ChatGestureListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        try {
            this.activity.controller.recordTouchPoint(motionEvent);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return true;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        // Consumes flings without acting on them.
        return true;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
        ChatActivity chatActivity = this.activity;
        View view = chatActivity.anchorView;
        // getClass() only null-checks the activity. anchorView was already read above, outside the
        // lock.
        chatActivity.getClass();
        try {
            // Locks on the activity while the controller, adapter and selection helper are checked
            // and used together.
            synchronized (chatActivity) {
                GridPager gridPager = chatActivity.controller;
                if (gridPager != null) {
                    AdAwareAdapter adAwareAdapter = gridPager.adapter;
                    if (adAwareAdapter != null && adAwareAdapter.adHelper != null) {
                        // The selection is anchored to the touched view's grandparent, with the
                        // view's tag as the item.
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        chatActivity.controller.adapter.adHelper.toggleSelection((View) view.getParent().getParent(), view.getTag());
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        // Scrolls are left unconsumed.
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        Long[] keys;
        ChatActivity chatActivity = this.activity;
        chatActivity.getClass();
        try {
            // Tag clicks come first; if handleTagClick handles the tap, this method ends at the
            // final return false.
            if (!chatActivity.handleTagClick(chatActivity.anchorView)) {
                ChatImageDrawable findTouchedItem = chatActivity.findTouchedItem(motionEvent, chatActivity.anchorView);
                // A tap that hits no image item is reported as not consumed.
                if (findTouchedItem == null) {
                    return false;
                }
                String url = findTouchedItem.url;
                if (url != null && url.indexOf("storyPostId") != -1) {
                    // The id is the text between the first "<" after "storyPostId" and the next
                    // ">". For example, "storyPostId<123>" yields "123", which is numeric, so
                    // story 123 opens.
                    int indexOf = url.indexOf("<", url.indexOf("storyPostId"));
                    if (indexOf != -1) {
                        String storyPostId = url.substring(indexOf + 1, url.indexOf(">", indexOf + 1));
                        if (AppUtils.isNumeric(storyPostId)) {
                            // Any StoryActivity already open is finished first, so the new story
                            // replaces it.
                            StoryActivity storyActivity = (StoryActivity) ActivityTracker.findActivity(StoryActivity.class);
                            if (storyActivity != null) {
                                storyActivity.finish();
                            }
                            Intent intent = new Intent(chatActivity, StoryActivity.class);
                            intent.putExtra("source", "external");
                            intent.putExtra("storyPostId", Long.parseLong(storyPostId));
                            chatActivity.startActivity(intent);
                            TransitionSettings.getInstance().getClass();
                            chatActivity.overridePendingTransition(R.anim.nav_next_enter, R.anim.nav_next_exit);
                            return true;
                        }
                    }
                    // A story url whose id is missing or not numeric still consumes the tap
                    // without opening anything.
                    return true;
                } else if (url != null && url.indexOf("type=map") != -1) {
                    // For example, "type=map<41.0,29.0>" splits into "41.0" and "29.0", which
                    // become the latitude and longitude passed to openLocationMap.
                    String[] split = url.substring(url.indexOf("<") + 1, url.indexOf(">")).split(",");
                    double latitude = Double.parseDouble(split[0]);
                    double longitude = Double.parseDouble(split[1]);
                    TaskHandler taskHandler = TaskHandler.getInstance();
                    Double latitudeValue = Double.valueOf(latitude);
                    Double longitudeValue = Double.valueOf(longitude);
                    taskHandler.getClass();
                    TaskHandler.openLocationMap(latitudeValue, longitudeValue);
                    return true;
                }
                Intent galleryIntent = new Intent(chatActivity, PhotoActivity.class);
                galleryIntent.putExtra("actionType", "ACTION_SHOW_ATTACHMENTS_FULLSCREEN");
                galleryIntent.putExtra("currentPhoto", findTouchedItem.messageId);
                // Screenshots are allowed in the gallery only while the chat has no pending
                // update.
                galleryIntent.putExtra("screenshotAllowed", !chatActivity.hasPendingUpdate);
                Order contactData = new Order();
                contactData.setUserId(-1L);
                ArrayList<Long> arrayList = new ArrayList<>();
                // Keys are sorted ascending and their lists are flattened in order; the reverse
                // below then puts the last entries first. For example, keys 5:[a,b] and 9:[c] give
                // [a,b,c], which becomes [c,b,a].
                keys = (Long[]) chatActivity.drawableMap.keySet().toArray(new Long[chatActivity.drawableMap.size()]);
                Arrays.sort(keys);
                for (Long key : keys) {
                    for (ChatImageDrawable chatImageDrawable : (java.util.List<ChatImageDrawable>) chatActivity.drawableMap.get(key)) {
                        arrayList.add(chatImageDrawable.messageId);
                    }
                }
                Collections.reverse(arrayList);
                Long[] messageIds = new Long[arrayList.size()];
                arrayList.toArray(messageIds);
                // Level holds the last index of the list, and links hold every message id joined
                // into one value.
                contactData.setLevel(arrayList.size() - 1);
                contactData.setLinks(AppUtils.joinIds(messageIds));
                ((HashMap) TaskHandler.getInstance().target).put("PERSON", contactData);
                // Started from whichever activity is on top, not necessarily this chat.
                ActivityTracker.getTopActivity().startActivity(galleryIntent);
                return true;
            }
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            // A failed tap is logged and still reported as consumed.
            return true;
        }
    }
}
