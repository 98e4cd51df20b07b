package app.ui;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.model.AccountRecord;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.ProfileBundle2;
import com.mobile.eris.model.PrivacySettings;
import com.mobile.eris.socket.WebSocket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ClickActionHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.callback.ActionCallback;
import app.callback.ImageViewCallback;
import app.dialog.TouchDispatcher;
import app.dialogs.NotificationBadge;
import app.dispatch.TaskDispatcher;
import app.gifts.PurchaseCallback;
import app.media2.ClickHandler;
import app.net2.ResultListener;
import app.callback.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.ui4.LottieLoader;
import app.ui4.MultiSelectController;

import pl.droidsonroids.gif.GifImageView;

public final class MessageListController extends GridPager implements ResultListener {
   public static MessageListController instance = null;
   public static final HashMap unreadCounts = new HashMap<>();
   public Long conversationId = null;
   public GridView listView = null;
   public ChatActivity activity = null;
   public ProfileBundle2 messages = null;
   public boolean hasCachedMessages = false;
   public TranslationPanel paginator = null;
   public AccountRecord translateInfo = null;
   public final ArrayList pendingMessages = new ArrayList<>();
   public boolean autoScrollDone = false;
   public LinearLayout avatarRow = null;
   public ArrayList memberList = null;
   public int lastVisiblePosition = 0;
   public boolean isServiceChat;
   public final int refreshIntervalMs = 5000;
   public long lastRefreshTime;
   public int pendingCount = 0;
   public boolean atBottom;
   public int touchX;
   public int touchY;
   public int selectedIndex = 0;
   public int scrollState = 0;
   public StickerPickerPopup actionPopup = null;

   public MessageListController() {
   }

   public MessageListController(ChatActivity activity) {
      this.activity = activity;
   }

   /**
    * Created without an activity; setup must run before the view-related methods are used.
    */
   public static MessageListController getInstance() {
      if (instance == null) {
         instance = new MessageListController();
      }

      return instance;
   }

   public static int unreadBadge(Long id) {
      Integer count = (Integer) unreadCounts.get(id);
      // Missing ids give 0, and counts above 99 are clamped to 99 for the badge.
      return count != null ? (count > 99 ? 99 : count) : 0;
   }

   /** The unread count for one contact, not clamped; missing ids give 0. */
   public static int getUnreadCount(Long id) {
      Integer count = (Integer) unreadCounts.get(id);
      return count != null ? count : 0;
   }

   public static boolean equalsNullable(Serializable a, Serializable b) {
      // Returns true when both values are null, or when either one's equals accepts the other, and
      // false when only one is null. For example, (null, null) gives true, (null, "x") gives false
      // and (1L, 1L) gives true.
      return (a != null || b != null) && (a == null || !a.equals(b)) && (b == null || !b.equals(a)) ? false : true;
   }

   public static boolean sameMessage(Post a, Post b) {
      // Both posts must be non-null. Sender status is compared only when both posts have a sender.
      return equalsNullable(a.getId(), b.getId())
      && equalsNullable(a.getStatus(), b.getStatus())
      && equalsNullable(a.getNote(), b.getNote())
      && equalsNullable(a.getSummary(), b.getSummary())
      && equalsNullable(a.getType(), b.getType())
      && equalsNullable(a.getContent(), b.getContent())
      && (a.getSender() == null || b.getSender() == null || equalsNullable(a.getSender().getStatus(), b.getSender().getStatus()));
   }

   public final void refreshAdapter() {
      this.adapter.notifyDataSetChanged();
   }

   // The server refused the sent message with this id: it is shown with the error badge ("P") and the list is redrawn.
   public final void markFailed(Long messageId) {
      if (messageId == null || this.messages == null || this.messages.getMessages() == null) {
         return;
      }
      for (Post post : this.messages.getMessages()) {
         if (messageId.equals(post.getId())) {
            post.setStatus("P");
            this.activity.runOnUiThread(new DeferredActionRunnable(this, 0));
            break;
         }
      }
   }

   // Scrolls to the very end once the shown view belongs to the last message of the list.
   public final void scrollToBottomIfLast(TextView view) {
      if (!this.autoScrollDone && view.getTag() != null && view.getTag() instanceof Post && this.adapter.getCount() > 0) {
         Post tag = (Post) view.getTag();
         AdAwareAdapter listAdapter = this.adapter;
         Post lastItem = (Post) listAdapter.getItem(listAdapter.getCount() - 1);
         if (tag != null && lastItem != null && tag.getId() != null && tag.getId().equals(lastItem.getId())) {
            this.autoScrollDone = true;
            // A large offset carries the list to its end. autoScrollDone makes this a one-time
            // jump until insertMessage, setup or showTranslationPrompt clears the flag.
            this.listView.smoothScrollByOffset(100000);
         }
      }
   }

   public final void selectPosition(int position) {
      // scrollState 1 means "waiting for the target row to arrive". onScrolled picks it up only
      // while pendingCount is above zero; otherwise no centring follows.
      if (this.pendingCount > 0) {
         this.scrollState = 1;
      } else {
         this.scrollState = 0;
      }

      this.selectedIndex = position;
      this.listView.setSelection(position);
   }

   public final void updateHeader(Set selectedItems) {
      try {
         View overlay = this.activity.findViewById(R.id.sel_header_overlay);
         View normalHeader = this.activity.findViewById(R.id.normal_header);
         View closeButton = this.activity.findViewById(R.id.threadPanel);
         View selectionTitle = this.activity.findViewById(R.id.sel_count_view);
         View overflowButton = this.activity.findViewById(R.id.sel_overflow_button);
         if (selectedItems != null && selectedItems.size() > 0) {
            // The selection overlay takes the measured height of the normal header it covers.
            overlay.getLayoutParams().height = normalHeader.getMeasuredHeight();
            overlay.setLayoutParams(overlay.getLayoutParams());
            overlay.setVisibility(View.VISIBLE);
            // The count title is hidden when more than one item is selected.
            if (selectedItems.size() > 1) {
               selectionTitle.setVisibility(View.GONE);
            } else {
               selectionTitle.setVisibility(View.VISIBLE);
            }

            normalHeader.setVisibility(View.GONE);
            // Listeners are attached only while the overlay has no tag.
            if (overlay.getTag() == null) {
               final EditText inputField = this.activity.findViewById(R.id.messages_message_text);
               this.activity.findViewById(2131363193).setOnClickListener(new ViewDismissClickListener(closeButton, 0));
               selectionTitle.setOnClickListener(new ClickActionHandler(this, selectedItems, closeButton, overlay, normalHeader, inputField, 1));
               overflowButton.setOnClickListener(new ClickHandler(this, selectedItems, 5));
            }
         } else {
            overlay.setVisibility(View.GONE);
            normalHeader.setVisibility(View.VISIBLE);
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void showActionPopup() {
      try {
         // atBottom holds the selection state captured in recordTouchPoint, so the popup opens
         // only when that state is false. It also needs exactly one selected view tagged with a
         // Post.
         if (!this.atBottom) {
            View selectedMessageView = null;
            LinkedHashMap selectedViews = this.adapter.adHelper.selectedItems;
            if (selectedViews != null && selectedViews.size() == 1) {
               selectedMessageView = (View) selectedViews.values().toArray()[0];
            }

            if (selectedMessageView == null || !(selectedMessageView.getTag(R.id.tag_item) instanceof Post)) {
               return;
            }

            final Post content = (Post) selectedMessageView.getTag(R.id.tag_item);
            int popupX = this.touchX;
            int popupY = this.touchY;
            Point screenSize = AppUtils.getScreenSize(this.activity);
            // The popup is 90% of the screen width. For example, a 1080 px screen gives 972 px and
            // a half width of 486. A touch whose right half would pass the edge pins the popup 20
            // dp inside the right side; otherwise it is centred on the touch.
            int popupWidth = Math.round((float) screenSize.x * 0.9F);
            int horizontalPadding = popupWidth / 2;
            if (popupX + horizontalPadding > screenSize.x) {
               popupX = screenSize.x - popupWidth - AppUtils.dpToPx(this.activity, 20);
            } else {
               popupX = popupX - popupWidth / 2;
            }

            // The popup is lifted 120 dp above the touch. Its height is the room left below minus
            // 16 dp, capped at the popup width.
            popupY -= AppUtils.dpToPx(this.activity, 120);
            int maxHeight = screenSize.y - popupY - AppUtils.dpToPx(this.activity, 16);
            int safePopupHeight = maxHeight;
            if (maxHeight > popupWidth) {
               safePopupHeight = popupWidth;
            }

            if (this.actionPopup == null) {
               this.actionPopup = new StickerPickerPopup(this.activity);
            }
            this.actionPopup.show(popupX, popupY, safePopupHeight, 0, null, new ActionCallback(this, content, 2));
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   /**
    * A missing sender throws inside the try, and the inflated view is then returned unfilled.
    */
   public final View createMessageView(Post item, int position) {
      final View view = this.activity.getLayoutInflater().inflate(R.layout.post_list_item, null);

      try {
         ImageView iconLeft = view.findViewById(R.id.icon_left);
         TextView titleView = view.findViewById(R.id.user_name);
         TextView bodyView = view.findViewById(R.id.body_text);
         titleView.setText(item.getSender().getName());
         if ("N".equals(item.getType())) {
            bodyView.setText(AppUtils.getMessagePreview(item));
            iconLeft.setImageDrawable(this.activity.getDrawable(R.drawable.ic_map_neural_search));
            iconLeft.setVisibility(View.VISIBLE);
         } else if ("A".equals(item.getType())) {
            bodyView.setText(AppUtils.getMessagePreview(item));
            iconLeft.setImageDrawable(this.activity.getDrawable(R.drawable.ic_mic_audio_red));
            iconLeft.setVisibility(View.VISIBLE);
         } else if ("V".equals(item.getType())) {
            bodyView.setText(AppUtils.getMessagePreview(item));
            iconLeft.setImageDrawable(this.activity.getDrawable(R.drawable.ic_local_video));
            iconLeft.setVisibility(View.VISIBLE);
         } else if ("E".equals(item.getType())) {
            bodyView.setText(AppUtils.getMessagePreview(item));
            GifImageView gifView = new GifImageView(this.activity);
            ((ImageLoader)((MainActivity)TaskHandler.getInstance().context).appState.requestHandler).loadGif(AppUtils.getAttribute(item.getContent(), "src"), gifView, new ImageViewTarget2(iconLeft, 0), "loadAsBitmap");
         } else if ("G".equals(item.getType())) {
            bodyView.setText(AppUtils.getMessagePreview(item));
            String srcUrl = AppUtils.getAttribute(item.getContent(), "src");
            if (srcUrl != null) {
               if (srcUrl.contains(".gif")) {
                  GifImageView gifView = new GifImageView(this.activity);
                  ((ImageLoader)((MainActivity)TaskHandler.getInstance().context).appState.requestHandler).loadGif(srcUrl, gifView, new ImageViewTarget2(iconLeft, 1), "loadAsBitmap");
               } else if (AppUtils.isLottieUrl(srcUrl)) {
                  LottieLoader.instance.loadImage(
                     this.activity,
                     srcUrl,
                     new ImageViewCallback(iconLeft, 1)
                  );
               } else {
                  iconLeft.setVisibility(View.VISIBLE);
                  ImageLoader.getInstance().loadWithOptions(srcUrl, iconLeft, "loadAsBitmap");
               }
            }
         } else if ("P".equals(item.getType())) {
            if (AppUtils.countImages(item.getContent()) > 0) {
               String imageUrl = AppUtils.getAttribute(item.getContent(), "src");
               ImageLoader.getInstance().loadWithOptions(imageUrl, iconLeft, "loadAsBitmap");
               iconLeft.setVisibility(View.VISIBLE);
               bodyView.setText(AppUtils.getMessagePreview(item));
            }
         } else {
            // Types not listed above are shown as emoji text at size 20.
            AppUtils.setEmojiText(bodyView, item.getContent(), true, 20);
         }

         view.setOnClickListener(new SelectItemClickListener(this, item, position));
         return view;
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
         return view;
      }
   }

   public final void addMessageToTranscript(Post newPost, boolean isGroup, boolean bySender) {
      if (newPost != null) {
         try {
            Long conversationId = newPost.getReceiverId();
            // The conversation key is the receiver id unless bySender is set, in which case it is
            // the sender id.
            if (bySender) {
               conversationId = newPost.getSenderId();
            }

            // The in-memory list is reloaded from storage only when it is missing or empty. When
            // storage also has nothing, nothing is stored.
            if (this.messages == null || this.messages.getMessages() == null || this.messages.getMessages().length == 0) {
               this.messages = SyncManager.getInstance().getChatData(conversationId, isGroup);
            }

            if (this.messages != null && this.messages.getMessages() != null) {
               Post[] oldPosts = this.messages.getMessages();

               // an already stored message only gets its content updated, otherwise it is appended
               appended: {
                  for (int index = 0; index < oldPosts.length; ++index) {
                     Post existing = oldPosts[index];
                     if (newPost.getMessageId() != null && newPost.getMessageId().equals(existing.getMessageId())) {
                        existing.setTitle(newPost.getContent());
                        break appended;
                     }
                  }

                  Post[] newPosts = new Post[oldPosts.length + 1];

                  for (int index = 0; index < oldPosts.length; ++index) {
                     newPosts[index] = oldPosts[index];
                  }

                  newPosts[oldPosts.length] = newPost;
                  this.messages.setMessages(newPosts);
               }

               SyncManager.getInstance().storeMatchesForChat(conversationId, this.messages, isGroup, true);
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
      }
   }

   public final void insertMessage(Post message) {
      try {
         final Post[] list = new Post[]{message};
         AppUtils.prepareMessages(list, true);
         this.adapter.addItems(list, true);
         System.currentTimeMillis();
         // Items are always added, but the refresh and jump to the end run only when
         // lastRefreshTime is 0 or older than refreshIntervalMs (5000 ms).
         if (this.lastRefreshTime == 0L || System.currentTimeMillis() - this.lastRefreshTime > this.refreshIntervalMs) {
            this.refreshAdapter();
            this.autoScrollDone = false;
            int lastPosition = this.adapter.getCount() - 1;
            this.listView.setSelection(lastPosition);
         }

         this.paginator.setLinkVisibility(View.GONE);
         this.activity.findViewById(R.id.no_data).setVisibility(View.GONE);
      } catch (Exception e) {
         CrashReporter.instance.logError(e, false);
      }
   }

   public final void applyPersonInfo(final ProfileBundle2 bundle) {
      // Group chats show the group's name (or title when the name is empty) and its image (or
      // default image).
      if (bundle != null && bundle.getPerson() != null) {
         bundle.getPerson().setId(this.activity.group.getId());
         if (!AppUtils.isEmpty(this.activity.group.getName())) {
            bundle.getPerson().setName(this.activity.group.getName());
         } else {
            bundle.getPerson().setName(this.activity.group.getTitle());
         }

         if (this.activity.group.getImage() != null) {
            bundle.getPerson().setImage(this.activity.group.getImage());
         } else {
            bundle.getPerson().setImage(this.activity.group.getDefaultImage());
         }
      }
   }

   @Override
   public final void onScrolled(int pos, int count) {
      try {
         TextView dayIndicator = this.activity.findViewById(R.id.date_indicator);
         // count is treated as one past the last visible position. The day label is hidden at the
         // top (pos 0) and when the last item is visible.
         int last = count - 1;
         if (pos != 0 && last != this.adapter.getCount() - 1) {
            if (pos >= 0 && pos < this.adapter.getCount()) {
               Object item = this.adapter.getItem(pos);
               if (item instanceof Post) {
                  Post contentPost = (Post) item;
                  // Posts with id -1 never update the day label.
                  if (contentPost != null && contentPost.getId() != null && !contentPost.getId().equals(-1L)) {
                     dayIndicator.setText(DateUtils.formatDateLong(contentPost.getDate()));
                     dayIndicator.setVisibility(View.VISIBLE);
                  }
               }
            }
         } else {
            dayIndicator.setVisibility(View.GONE);
         }

         ImageView scrollToBottomButton = this.activity.findViewById(R.id.scroll_to_bottom);
         if (last > this.lastVisiblePosition) {
            scrollToBottomButton.setVisibility(View.VISIBLE);
            // The tag marks that the listener is attached, so it is set only once.
            if (scrollToBottomButton.getTag() == null) {
               scrollToBottomButton.setTag("have-onclick");
               scrollToBottomButton.setOnClickListener(new NavigationClickListener(this, 0));
            }
         }

         // The button stays visible only while a centring scroll runs (scrollState 2), or while
         // the list moves toward the end without reaching the last item. In every other case it is
         // hidden.
         if ((this.scrollState == 2 || last >= this.lastVisiblePosition && last < this.adapter.getCount() - 1) == false) {
            scrollToBottomButton.setVisibility(View.GONE);
         }

         // Second step of selectPosition: once the target position is the first visible one, the
         // item is centred and the state moves to 2. onScrollState sets it back to 0 when
         // scrolling goes idle.
         if (this.scrollState == 1 && this.selectedIndex == pos) {
            this.scrollState = 0;
            Object dst = this.adapter.getItem(this.selectedIndex);
            if (dst != null) {
               View itemView = (View) this.adapter.viewsByItem.get(dst);

               if (itemView != null) {
                  scrollToBottomButton.setVisibility(View.VISIBLE);
                  this.scrollState = 2;
                  // centre the selected item inside the list container
                  int safeHeight = Math.round(this.activity.findViewById(R.id.listContainer).getMeasuredHeight());
                  Point position = AppUtils.getViewLocation(itemView);
                  // Half the space between the item's location and the container height. For
                  // example, a 1000 px container with the item at y 300 gives 350, and
                  // smoothScrollBy(-350, 500) moves the content by 350 px over 500 ms.
                  int offset = (safeHeight - position.y) / 2;
                  this.listView.smoothScrollBy(-Math.round(offset), 500);
               }
            }
         }

         this.lastVisiblePosition = last;
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   @Override
   public final void onScrollState(int scrollState) {
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.scrollState > 0) {
         ImageView scrollToBottomButton = this.activity.findViewById(R.id.scroll_to_bottom);
         if (this.lastVisiblePosition >= this.adapter.getCount() - 1) {
            scrollToBottomButton.setVisibility(View.GONE);
         } else {
            scrollToBottomButton.setVisibility(View.VISIBLE);
         }

         this.scrollState = 0;
      }
   }

   @Override
   public final void loadPage(int pageNumber) {
      try {
         AppSession session = AppSession.instance;
         if (session.currentUser != null) {
            this.pageNumber = pageNumber;
            MainActivity mainAct = (MainActivity) TaskHandler.getInstance().context;
            ((app.storage.ImageLoader) mainAct.appState.activityRef).execute(this, 3, this.hasCachedMessages ^ true, String.valueOf(session.currentUser.getId()), String.valueOf(this.conversationId));
         }

      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void sendReadStatus(boolean immediate) {
      try {
         if (!this.activity.isGroup()) {
            // Group chats never send a read status. Unless immediate is set, an active contact is
            // also required.
            if (!immediate && (this.activity.contact == null || !this.activity.contact.isActive())) {
               return;
            }

            boolean online = ((MainActivity)TaskHandler.getInstance().context).isOnline(this.activity.contact.getId());
            SyncManager.getInstance().markConversationRead(this.activity.contact.getId(), online, null);
         }

      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void setup(ChatActivity activity, Long conversationId, Long lastMessageId, Long unreadCount, Integer notificationType) {
      // Conversation id -100 marks the service chat. It skips selection handling, local storage on
      // page 0, read notices and the translation prompt.
      this.isServiceChat = Long.valueOf(-100L).equals(conversationId);
      this.conversationId = conversationId;
      this.activity = activity;
      this.paginator = new TranslationPanel(this, activity, false);
      this.translateInfo = null;
      MainActivity mainAct = (MainActivity) TaskHandler.getInstance().context;
      this.listView = (GridView) this.activity.findViewById(R.id.messages_list);
      // Value 2 is AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, so new items pull the list to the
      // end.
      this.listView.setTranscriptMode(2);
      boolean isServiceChat = this.isServiceChat;
      MessageAdapter adapter = new MessageAdapter(null);
      adapter.bubblePadding = 0;
      adapter.chatState = this;
      adapter.groupedLayout = isServiceChat;
      adapter.bubblePadding = AppUtils.dpToPx(mainAct, 7);
      BaseActivity currentActivity = ActivityTracker.getTopActivity();
      adapter.chatContext = currentActivity;
      if (currentActivity instanceof ChatActivity) {
         adapter.chatActivity = (ChatActivity) currentActivity;
      }

      Point screenSize = AppUtils.getScreenSize(mainAct);
      int longSide;
      if (screenSize.y > screenSize.x) {
         longSide = screenSize.y;
      } else {
         longSide = screenSize.x;
      }

      MessageAdapter.gifWidth = screenSize.x / 2;
      // maxImageSize is static and only grows: a third of the longer screen side, converted to dp.
      // For example, 1920 px gives 640 px before conversion.
      int imageSize = AppUtils.pxToDp(mainAct, longSide / 3);
      if (MessageAdapter.maxImageSize < imageSize) {
         MessageAdapter.maxImageSize = imageSize;
      }

      adapter.stickerSize = AppUtils.dpToPx(currentActivity, 22);
      adapter.bubbleMargin = AppUtils.dpToPx(currentActivity, 4);
      adapter.imageLoader = (app.storage.ImageLoader) mainAct.appState.settings;
      adapter.gestureDetector = new GestureDetector(currentActivity, new GestureListener(adapter, 0));
      this.adapter = adapter;
      this.attachTo(this.listView);
      this.listView.setOnTouchListener(new TouchDispatcher(this, 2));
      this.listView.setOnItemClickListener(new ItemClickHandler(this, 0));
      this.autoScrollDone = false;
      this.hasCachedMessages = false;

      // when the cached conversation already ends with the notified message, only mark it as read
      boolean markAsRead = false;
      try {
         this.pageNumber = 0;
         this.messages = SyncManager.getInstance().getChatData(this.conversationId, this.activity.isGroup());
         if (this.messages != null && this.messages.getMessages() != null && this.messages.getMessages().length > 0) {
            this.hasCachedMessages = true;
            this.translateInfo = this.messages.getTranslateInfo();
            this.paginator.updateHeaderIcon();
            if (this.activity.contact != null && this.activity.contact.getId() != null) {
               // Cached messages from the contact take the contact's current status and image
               // before they are shown.
               for (Post cachedMessage : this.messages.getMessages()) {
                  if (cachedMessage.getSender() != null && this.activity.contact.getId().equals(cachedMessage.getSender().getId())) {
                     cachedMessage.getSender().setStatus(this.activity.contact.getStatus());
                     cachedMessage.getSender().setImage(this.activity.contact.getImage());
                  }
               }
            }

            // Cached messages are shown before the remote page arrives.
            this.adapter.mergeItems(this.messages.getMessages(), false, false);
            TaskHandler.getInstance().getClass();
            this.showTranslationPrompt();

            if (lastMessageId != null && lastMessageId > 0L && notificationType != null) {
               boolean hasUnread = unreadCount != null && unreadCount.intValue() > 0;
               Post lastMessage = this.messages.getMessages()[this.messages.getMessages().length - 1];

               if (notificationType.intValue() != 0 && notificationType.intValue() != 1
                     && notificationType.intValue() != MessageListLoader.TAB_PEOPLE && notificationType.intValue() != 5) {
                  // For notification type 2 the last cached message must also be seen. Types
                  // outside 0, 1, TAB_PEOPLE, 5 and 2 never mark as read.
                  markAsRead = notificationType.intValue() == 2 && !hasUnread && lastMessage.isSeen()
                        && lastMessageId.equals(lastMessage.getId());
               } else {
                  // For these types it is enough that nothing is unread and the notified id is the
                  // last cached message.
                  markAsRead = !hasUnread && lastMessageId.equals(lastMessage.getId());
               }
            }
         }
      } catch (Exception e) {
         markAsRead = false;
         CrashReporter.instance.logError(e, true);
      }

      // Marking as read replaces the first page load, so no fetch is sent. Any failure above
      // resets the flag, and page 0 is then loaded.
      if (markAsRead) {
         try {
            ((app.storage.ImageLoader) activity.mainActivity.appState.requestHandler).execute(activity, 59, false, String.valueOf(activity.profileId));
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
      } else {
         this.loadPage(0);
      }

      // Opening the conversation drops its unread entry and clears its notifications, whichever
      // path was taken above.
      HashMap counts = unreadCounts;
      if (counts.containsKey(conversationId)) {
         counts.remove(conversationId);
      }

      ((MainActivity)TaskHandler.getInstance().context).updateTagCounters(conversationId);
      if (!this.isServiceChat) {
         this.adapter.adHelper.selectionListener = new app.storage.ImageLoader(this, 19);
      }

      this.sendReadStatus(false);
   }

   public final void notifyUnread(Post[] messages, Long targetConversationId, boolean silent) {
      try {
         int unreadCount = 0;
         if (messages.length > 0) {
            int incomingCount = 0;

            for (int index = 0; index < messages.length; ++index) {
               Post message = messages[index];
               // Only messages from other users with status "C" are counted.
               if (!AppSession.instance.currentUser.getId().equals(message.getSenderId()) && "C".equals(message.getStatus())) {
                  ++incomingCount;
               }
            }

            unreadCount = incomingCount;
         }

         if (unreadCount > 0) {
            TaskHandler.getInstance().getClass();
            String groupTag = null;
            // A silent call sends no "R" flag. The badge still grows by the counted number.
            String readFlag = !silent ? "R" : null;

            WebSocket socket = ((MainActivity)TaskHandler.getInstance().context).getWebSocket();
            ChatActivity chatActivity = this.activity;
            if (chatActivity != null) {
               groupTag = chatActivity.getGroupRole();
               if (groupTag != null) {
                  groupTag = ChatInputPanel.appendTagged(null, "sb_gt", groupTag);
               }
            }

            socket.send(targetConversationId, readFlag, null, groupTag, -1L, null, 31);
            NotificationBadge.decrementBadge("TYPE_MESSAGE", (long) unreadCount);
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void removeMessagesByUser(final Long userId) {
      if (userId != null) {
         try {
            if (this.adapter != null && this.adapter.getCount() > 0) {
               ArrayList<Object> result = new ArrayList<>();
               Object[] items = this.adapter.items;

               for (int index = 0; index < items.length; ++index) {
                  final Object item = items[index];
                  // Keeps every item that is not a Post, and every Post whose getId differs from
                  // userId.
                  if (!(item instanceof Post)
                     || !userId.equals(((Post) item).getId())) {
                     result.add(item);
                  }
               }

               // The adapter items are replaced on the UI thread, and only when something was
               // removed.
               if (result.size() < this.adapter.getCount()) {
                  Object[] newItems = new Object[result.size()];
                  if (newItems.length > 0) {
                     for (int i = 0; i < result.size(); ++i) {
                        newItems[i] = result.get(i);
                     }
                  }

                  this.activity.runOnUiThread(new TaskDispatcher((Object) this, (Object) newItems, 14));
               }
            }
         } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
      }
   }

   @Override
   public final void onPostExecute(MainActivity act, int actionCode, ItemPayload payload) throws JSONException {
      if (actionCode == 3) {
         if (payload.isSuccess()) {
            JSONObject json = payload.getJson();
            ProfileBundle2 pair = new ProfileBundle2(0);
            if (!json.isNull("data")) {
               JSONObject data = json.getJSONObject("data");
               if (!data.isNull("person")) {
                  pair.setHeader(app.json.AppUtils.parsePerson(data.getJSONObject("person")));
               }

               if (!data.isNull("messages")) {
                  pair.setMessages(app.json.AppUtils.parseConversationArray(data.get("messages")));
               }

               if (!data.isNull("relation")) {
                  pair.setPrivacy(app.json.AppUtils.parseBlockStatus(data.getJSONObject("relation")));
               }

               if (!data.isNull("translateDTO")) {
                  pair.setTranslateInfo(
                     app.json.AppUtils.parseTranslationPair(data.getJSONObject("translateDTO"))
                  );
               }
            }

            // In group chats both the loaded and the cached bundle take the group's id, name and
            // image.
            if (this.activity.isGroup()) {
               this.applyPersonInfo(pair);
               this.applyPersonInfo(this.messages);
            }

            Post[] loaded = pair.getMessages();
            boolean remoteSource = this.isServiceChat ^ true;
            AppUtils.prepareMessages(loaded, remoteSource);

            // the cached list is kept when the loaded one holds the same messages
            boolean verified = false;
            if (this.hasCachedMessages && this.messages != null) {
               try {
                  if (this.messages.getMessages() != null && pair.getMessages() != null && this.messages.getMessages().length == pair.getMessages().length) {
                     verified = true;

                     for (int i = 0; i < this.messages.getMessages().length; ++i) {
                        if (i < pair.getMessages().length && !sameMessage(this.messages.getMessages()[i], pair.getMessages()[i])) {
                           verified = false;
                           break;
                        }
                     }
                  }
               } catch (Exception e) {
                  verified = false;
                  CrashReporter.instance.logError(e, true);
               }
            }

            if (verified) {
               // With an unchanged list, only the relation (first page) and the translate info are
               // refreshed; the service chat takes neither.
               if (!this.isServiceChat) {
                  if (this.pageNumber == 0) {
                     PrivacySettings relation = pair.getRelation();
                     if (this.messages != null) {
                        this.messages.setPrivacy(relation);
                        this.activity.refreshProfile(true);
                     }
                  }

                  if (this.messages != null) {
                     this.messages.setTranslateInfo(pair.getTranslateInfo());
                  }
               }
            } else {
               this.messages = pair;
               this.pendingMessages.clear();
               boolean showSpinner = actionCode == 3;
               // A first page clears the adapter and, outside the service chat, stores the new
               // list before merging.
               if (this.pageNumber == 0) {
                  this.adapter.setItems(null);
                  if (!this.isServiceChat) {
                     SyncManager.getInstance().storeMatchesForChat(this.conversationId, this.messages, this.activity.isGroup(), true);
                  }
               }

               if (this.messages != null) {
                  try {
                     // Loaded messages that match by id or messageId and pass sameMessage are
                     // marked unchanged.
                     if (this.messages.getMessages() != null && this.messages.getMessages().length != 0 && pair.getMessages() != null && pair.getMessages().length != 0) {
                        for (Post loadedMessage : pair.getMessages()) {
                           for (Post newMessage : this.messages.getMessages()) {
                              if (!(loadedMessage.getId() != null && loadedMessage.getId().equals(newMessage.getId())) && (loadedMessage.getMessageId() == null || !loadedMessage.getMessageId().equals(newMessage.getMessageId()))) {
                                 continue;
                              }

                              if (sameMessage(loadedMessage, newMessage)) {
                                 loadedMessage.markUnchanged();
                                 break;
                              }
                           }
                        }
                     }
                  } catch (Exception e) {
                     CrashReporter.instance.logError(e, true);
                  }
               }

               int viewCountBeforeAdd = this.adapter.getCount() - this.listView.getFirstVisiblePosition();
               Post[] current = this.messages.getMessages();

               this.adapter.mergeItems(current, showSpinner, false);
               if (!this.isServiceChat) {
                  if (current != null && current.length != 0) {
                     // Unread counting and the read notice run only for a freshly loaded first
                     // page.
                     if (this.pageNumber == 0 && actionCode == 3) {
                        this.notifyUnread(current, this.conversationId, false);
                     }
                  } else {
                     this.activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                  }
               }

               if (this.pageNumber > 0) {
                  // After an older page is merged, this turns the count of items from the first
                  // visible one to the end into that item's new index. For example, 50 items with
                  // the first visible at 10 gives 40; with 30 more items the count is 80, so
                  // selection goes to 40 and the same message stays at the top.
                  viewCountBeforeAdd = this.adapter.getCount() - viewCountBeforeAdd;
                  this.refreshAdapter();
                  this.listView.setAdapter(null);
                  this.listView.setAdapter(this.adapter);
                  this.listView.setSelection(viewCountBeforeAdd);
               } else {
                  this.showTranslationPrompt();
               }
            }

            if (this.isServiceChat) {
               if (pair.getMessages() != null && pair.getMessages().length > 0) {
                  if (PurchaseCallback.secondaryInstance == null) {
                     PurchaseCallback.secondaryInstance = new PurchaseCallback(18);
                  }

                  // The service chat stores the messageId of its last message under
                  // LAST_SERVICE_NEWS_MSGID.
                  Long lastMessageId = pair.getMessages()[pair.getMessages().length - 1].getMessageId();
                  if (lastMessageId != null) {
                     ((app.storage.ImageLoader)((MainActivity)TaskHandler.getInstance().context).appState.settings).putString("LAST_SERVICE_NEWS_MSGID", String.valueOf(lastMessageId));
                  }
               }
            } else {
               boolean noMessages;
               if (this.messages != null && this.messages.getMessages() != null && this.messages.getMessages().length != 0) {
                  noMessages = false;
               } else {
                  noMessages = true;
               }

               // An empty conversation sends the read status immediately, without needing an
               // active contact.
               this.sendReadStatus(noMessages);
            }
         }

         if (!this.isServiceChat) {
            View adContainer = this.activity.findViewById(R.id.ad_container);
            if (adContainer != null) {
               Ads ads = (Ads) adContainer;
            }
         }

         ProfileBundle2 bundle = this.messages;
         // When the response carried no translate info, the value captured in setup is kept.
         if (bundle != null && bundle.getTranslateInfo() == null) {
            AccountRecord cachedTranslateInfo = this.translateInfo;
            if (cachedTranslateInfo != null) {
               this.messages.setTranslateInfo(cachedTranslateInfo);
            }
         }

         this.paginator.updateHeaderIcon();
      } else if (actionCode == 74) {
         if (payload.isSuccess() && this.messages != null) {
            this.messages.setTranslateInfo(app.json.AppUtils.parseTranslationPair(payload.getJson().getJSONObject("data")));
            TranslationPanel panel = this.paginator;
            if (panel != null) {
               panel.updateHeaderIcon();
            }
         }
      } else if (actionCode == 29) {
         // The adapter is rebound and the first visible position restored, so the view does not
         // jump.
         int firstVisiblePosition = this.listView.getFirstVisiblePosition();
         this.refreshAdapter();
         this.listView.setAdapter(null);
         this.listView.setAdapter(this.adapter);
         this.listView.setSelection(firstVisiblePosition);
      }
   }

   @Override
   public final String onPreExecute(MainActivity act, int actionCode, Object... params) {
      if (actionCode == 74) {
         StringBuilder builder = new StringBuilder();
         com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.action_translationPut, new Object[0], builder, "?profileId=");
         return builder.append(params[0]).toString();
      } else if (actionCode == 3) {
         ChatInputPanel.countIncomingMessages(this.activity.controller.messages);
         // rcnt carries the incoming-message count of the current list. translateInfoRequired is
         // true when there are no messages or no cached translate info.
         String recentCount = "&rcnt=" + ChatInputPanel.countIncomingMessages(this.activity.controller.messages);
         StringBuilder builder = new StringBuilder();
         com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.action_messagesGet, new Object[0], builder, "?fromProfileId=");
         return builder.append(params[0]).append("&toProfileId=").append(params[1]).append(recentCount).append("&groupMessage=")
               .append(this.activity.getGroupRole()).append("&translateInfoRequired=")
               .append(String.valueOf(this.messages == null || this.translateInfo == null)).append("&").append(this.buildPageQuery()).toString();
      } else if (actionCode == 29) {
         StringBuilder builder = new StringBuilder();
         com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.action_messagesPut, new Object[0], builder, "?messageIds=");
         return builder.append(params[0]).append("&fromProfileId=").append(params[1]).append("&toProfileId=").append(params[2])
               .append("&groupMessage=").append(this.activity.getGroupRole()).append("&").append(this.buildPageQuery()).toString();
      } else if (actionCode == 87) {
         StringBuilder builder = new StringBuilder();
         com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.action_replyDetails, new Object[0], builder, "?profileId=");
         return builder.append(params[0]).append("&groupMessage=").append(this.activity.getGroupRole()).toString();
      } else {
         // Actions without a query here return null.
         return null;
      }
   }

   public final void recordTouchPoint(MotionEvent event) {
      try {
         // Raw screen coordinates, used later to place the action popup.
         this.touchX = (int) event.getRawX();
         this.touchY = (int) event.getRawY();
         AdAwareAdapter listAdapter = this.adapter;
         if (listAdapter != null) {
            MultiSelectController selector = listAdapter.adHelper;
            if (selector != null) {
               this.atBottom = selector.hasSelection();
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }

   public final void showTranslationPrompt() {
      if (!this.isServiceChat) {
         TranslationPanel panel = this.paginator;
         AppSession session = AppSession.instance;
         if (session.userProfile.isTranslationEnabled()) {
            MessageListController controller = panel.session;
            ProfileBundle2 bundle = controller.messages;
            // The prompt is considered only for an empty conversation whose partner language is
            // known.
            if (bundle == null || bundle.getMessages() == null || controller.messages.getMessages().length == 0) {
               ProfileBundle2 current = controller.messages;
               String language;
               if (current != null && current.getPerson() != null) {
                  language = controller.messages.getPerson().getLanguage();
               } else {
                  language = null;
               }

               // offer translation when the partner writes in another language than the user
               if (!AppUtils.isEmpty(language) && session.currentUser.getLanguage() != null && !language.equals(session.currentUser.getLanguage())) {
                  ProfileBundle2 latest = controller.messages;
                  // The prompt is shown unless translation was declined.
                  if (latest == null || latest.getTranslateInfo() == null || !controller.messages.getTranslateInfo().isDeclined()) {
                     TextView languageView = (TextView) controller.activity.findViewById(R.id.translatedTap);
                     AppUtils.setLanguageFlag((ImageView) controller.activity.findViewById(R.id.translatedLang), language, true);
                     int counter = UiUtils.requestCounter;
                     Locale[] localeList = Locale.getAvailableLocales();
                     String displayLanguage = "";

                     // The first available locale with the same language code gives the display
                     // name. When none matches, the label stays empty.
                     for (int i = 0; i < localeList.length; ++i) {
                        Locale locale = localeList[i];
                        if (locale.getLanguage().equals(language)) {
                           displayLanguage = locale.getDisplayLanguage();
                           break;
                        }
                     }

                     languageView.setText(displayLanguage);
                     ((Button) controller.activity.findViewById(R.id.translatedNever)).setOnClickListener(new ButtonClickListener(panel, 0));
                     panel.setLinkVisibility(View.VISIBLE);
                  }
               }
            }

            panel.updateHeaderIcon();
         }

         this.activity.refreshProfile(false);
      }

      // The list always jumps to the last item afterwards, even for the service chat.
      this.autoScrollDone = false;
      int position = this.adapter.getCount() - 1;
      this.listView.setSelection(position);
      this.refreshAdapter();
   }

   public final ImageView createAvatarView(final Member item) {
      ImageView imgView = new ImageView(this.activity);
      int size = AppUtils.dpToPx(this.activity, 35);
      // Each avatar is a 35 dp square with a 6 dp left margin, loaded as a circle.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
      params.setMargins(AppUtils.dpToPx(this.activity, 6), 0, 0, 0);
      imgView.setLayoutParams(params);
      String imageUrl = UiUtils.getSessionToken()
         + "/image?fileId="
         + item.getProfilePhotoId()
         + "&avatarId="
         + item.getAvatarId()
         + "&personId="
         + item.getPersonId()
         + "&sex="
         + android.net.Uri.encode(item.getSex())
         + "&smallImage=true&circle=true";
      ImageLoader.getInstance()
         .loadWithOptions(
            imageUrl,
            imgView,
            "circle"
         );
      imgView.setOnClickListener(new ClickHandler(this, item, 6));
      return imgView;
   }

   public final void saveTranscript(boolean saveAsReplies) {
      SyncManager.getInstance().storeMatchesForChat(this.conversationId, this.messages, this.activity.isGroup(), saveAsReplies);
   }

   public final void renderSmallAvatars() {
      try {
         if (this.avatarRow == null) {
            this.avatarRow = new LinearLayout(this.activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            this.avatarRow.setLayoutParams(params);
            this.avatarRow.setOrientation(LinearLayout.HORIZONTAL);
         }

         // The row is reused and cleared on every call; an empty member list leaves it empty.
         this.avatarRow.removeAllViews();
         if (CollectionUtils.isEmpty(this.memberList)) {
            return;
         }

         int count = 0;
         Member member;
         // The count check runs after each add, so at most six avatars are added (count 0 through
         // 5).
         for (Iterator<Member> iterator = this.memberList.iterator(); iterator.hasNext(); ++count) {
            member = iterator.next();
            ViewHelper.addViewQuietly(this.avatarRow, this.createAvatarView(member));
            if (count > 4) {
               break;
            }
         }

         // With more than four members a "+N" label and a more icon follow, where N is size minus
         // 4. For example, 7 members give "+3".
         if (this.memberList.size() > 4) {
            TextView extraCountText = new TextView(this.activity);
            extraCountText.setText("+" + (this.memberList.size() - 4));
            extraCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            int iconSize = AppUtils.dpToPx(this.activity, 35);
            int margin = AppUtils.dpToPx(this.activity, 6);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
            textParams.setMargins(margin, 0, 0, 0);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            extraCountText.setLayoutParams(textParams);

            ImageView iconView = new ImageView(this.activity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMargins(margin / 2, 0, 0, 0);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            iconView.setLayoutParams(iconParams);
            iconView.setImageResource(R.drawable.ic_more_vert_4);

            ViewHelper.addViewQuietly(this.avatarRow, extraCountText);
            ViewHelper.addViewQuietly(this.avatarRow, iconView);

            iconView.setOnClickListener(new NavigationClickListener(this, 1));
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }
}
