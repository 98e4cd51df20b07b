/*
 * Feeds a ViewPager2 with one page per StoryGroup in stories: onCreateViewHolder inflates the
 * story layout and collects its child views into a StoryViewHolder, and onBindViewHolder binds the
 * group's first item through bindItem, which lays out the controls and calls bindSummary for
 * counters and viewer avatars. Each bound page root is tagged "page_<position>" and also carries
 * its holder under viewHolderTagKey, so findCurrentHolder can recover the holder for the
 * activity's pageIndex. The observers map links positions to page image views, and
 * preloadAdjacentImages uses it to fill the current and neighbouring pages, reusing a drawable
 * another page already shows when its cache key matches.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.custom.CacheKeyGlideUrl;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderSummary;
import com.mobile.eris.model.SlotRecord;
import com.mobile.eris.story.StoriesProgressView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audiomix.MediaItemInfo;
import app.audiomix.StoryPlayer;
import app.callback.DeferredAction;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.media2.ClickHandler;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

public final class StoryPageAdapter
  extends RecyclerView.Adapter
{
  /**
   * Elements are StoryGroup objects, as onBindViewHolder casts them; a null list makes
   * getItemCount report zero pages.
   */
  public CopyOnWriteArrayList stories;
  public StoryActivity activity;
  public MainActivity mainActivity;
  /**
   * Used as the key of View.setTag(int, Object), which Android only accepts for a resource id;
   * findCurrentHolder reads the holder back with the same key.
   */
  public int viewHolderTagKey;
  public int currentPage;
  /**
   * Together with currentPage, this causes exactly one DeferredAction to be posted when that page
   * is bound; onBindViewHolder clears it so later rebinds do not post again.
   */
  public boolean needsScroll;
  public ViewPager2 viewPager;
  /**
   * Keys are Integer positions and values are the holders' ImageViewObserver views; each observer
   * is kept under only the latest position it was bound to.
   */
  public HashMap observers;
  public StyledPlayerView playerView;


  /**
   * Warms Glide's cache for an item's image, using the same URL and previewKey-based cache key so
   * a later load can hit the cache; remote URLs are the only ones preloaded.
   */
  public static void preloadImage(Context ctx, ItemRecord src)
  {
    try
    {
      String imageUrl = StoryPageAdapter.getImageUrl(src);

      boolean useCachebuster = src.isCodeOne();

      String cacheKey = StoryPlayer.previewKey(src.getAmount(),
        useCachebuster
      );

      ImageLoader instance =
        ImageLoader.getInstance();

      if(ImageLoader.isContextAlive(ctx)
      &&imageUrl!=null
      &&!imageUrl.startsWith("/")
      &&!imageUrl.startsWith("file://"))
      {
        Glide.with(ctx).load(new CacheKeyGlideUrl(imageUrl,cacheKey)).preload();
      }
    }
    catch(Exception e)
    {
      // Failures are only logged, so preloading never breaks the caller.
      CrashReporter.instance.logError(e,true);
    }
  }

  /**
   * Returns null when the item has no amount. When the item is code one and the session profile
   * has a non-null limit, the URL comes from StoryMenu.buildPublishUrl with "getpreview";
   * otherwise it is the session token followed by "/image?fileId=" and the amount, e.g. amount 42
   * gives "<token>/image?fileId=42".
   */
  public static String getImageUrl(ItemRecord groupHeader)
  {
    String imageUrl = null;

    if(groupHeader.getAmount()!=null)
    {
      boolean applyMetadataStripping =
        groupHeader.isCodeOne()
         && AppSession
              .instance
                .userProfile
                  .getLimit()!=null;

      if(applyMetadataStripping)
      {
        imageUrl =
          StoryMenu.buildPublishUrl(
            groupHeader.getAmount(),
            "getpreview",
            true,
            null
          );
      }
      else
      {
        imageUrl =
          UiUtils.getSessionToken()+
            "/image?"+
            "fileId="+
            groupHeader.getAmount();
      }
    }
    return imageUrl;
  }

  /**
   * Picks light_red_5 when accent colours are asked for and black_40 otherwise. For the current
   * user it tints the like, view and comment counters and icons; for anyone else it tints the date
   * and status labels and the thumbnail.
   */
  public final void applyTextColors(StoryViewHolder holder, boolean isForCurrentUser, boolean useAccentColors)
  {
    int activeColor;
    if(useAccentColors)
    {
      activeColor = activity.getResources().getColor(
        R.color.light_red_5
      );
    }
    else
    {
      activeColor = activity.getResources().getColor(
        R.color.black_40
      );
    }

    if(isForCurrentUser)
    {
      holder.likeCount.setTextColor(activeColor);
      holder.viewCount.setTextColor(activeColor);
      holder.commentCount.setTextColor(activeColor);
      holder.likeIcon.setColorFilter(activeColor);
      holder.viewIcon.setColorFilter(activeColor);
      holder.commentIcon.setColorFilter(activeColor);
    }
    else
    {
      holder.dateLabel.setTextColor(activeColor);
      holder.statusLabel.setTextColor(activeColor);
      holder.thumbnail.setColorFilter(activeColor);
    }
  }

  /**
   * Binds one item of a group to a holder. It returns at once when the holder already shows that
   * item's id, and storyId is only assigned at the very end, so an exception midway leaves the
   * holder marked unbound and the next call binds it again.
   */
  public final void bindItem(StoryViewHolder holder, StoryGroup story, int itemIndex, boolean hasExistingText)
  {
    ItemRecord src = (ItemRecord) story.stories.get(itemIndex);

    if(holder.storyId!=null
    &&holder.storyId.equals(src.getId()))
    {
      return;
    }

    // Only the first item sets the author header. The click listener is cleared for cancelled
    // authors and for the current user because holders are recycled and would otherwise keep
    // another story's listener.
    if(itemIndex==0)
    {
      MainActivity currentMain = (MainActivity) TaskHandler
        .getInstance()
          .context;

      OrderSummary author = story.author;

      String[] options = {"circle"};

      OrderSummary summary = author;

      ImageLoader imgLoader =
        (ImageLoader)currentMain.appState.imageLoader;

      imgLoader.loadWithOptions(
        ImageLoader.buildImageUrl(summary,"smallImage=true&circle=true"),
        holder.avatar,
        options
      );

      // Header text for author,
      String username = story.author.getName();

      holder.username.setText(username);
      if(story.author.isCancelled()
      ||story.author.isCurrentUser())
      {
        holder.header.setOnClickListener(null);
      }
      else
      {
        holder.header.setOnClickListener(
          new ClickHandler(this,story,16)
        );
      }
    }

    // Hidden by default and shown only for quantity 1 or 0, which are also the only cases that get
    // the comment input hint, size and key, focus and send listeners.
    holder.likeContainer.setVisibility(View.GONE);

    boolean isStoryOwner = false,
      hasOneItem = false, noItems = false;

    if(src.getQuantity()==1
    ||src.getQuantity()==0)
    {
      holder.likeContainer.setVisibility(View.VISIBLE);

      String msgInputHint = AppUtils.truncate(
        12,
        AppUtils.getLocalizedString(activity,R.string.msg_input_hint),
        false
      );

      holder.commentInput.setHint(msgInputHint);

      isStoryOwner = StoryActivity.isOwnedByMe(src);

      if(isStoryOwner)
      {
        holder.commentInput.setTextSize(
          11
        );
      }
      else
      {
        holder.commentInput.setTextSize(
          13
        );
      }
      holder.likeContainer.setOnClickListener(
        new StoryActionClickListener(this,holder,1));

      holder.commentInput.setOnFocusChangeListener(
        new StoryFocusListener(this));

      holder.commentInput.setOnKeyListener(
        new StoryKeyListener(this,holder));

      View.OnClickListener listener1 =
        new StoryActionClickListener(this,holder,2);

      holder.sendButton.setOnClickListener(listener1);
    }

    // The like container sits right of the reply container for the owner and right of the share
    // button for others.
    RelativeLayout.LayoutParams likeLp =
      (RelativeLayout.LayoutParams)
        holder.likeContainer.getLayoutParams();

    if(StoryActivity.isOwnedByMe(src))
    {
      likeLp.addRule(RelativeLayout.RIGHT_OF,R.id.action_replycontainer);
    }
    else
    {
      likeLp.addRule(RelativeLayout.RIGHT_OF,R.id.action_share);
    }

    // Hidden here and shown again only in the non-owner branch below, when quantity is 1 or 0.
    holder.progressContainer.setVisibility(View.GONE);

    if(src.getQuantity()==1
    ||src.getQuantity()==0)
    {
      // Any other quantity leaves both flags false.
      hasOneItem = (src.getQuantity()==1);
      noItems = (src.getQuantity()==0);
    }

    isStoryOwner = StoryActivity.isOwnedByMe(src);

    // Owner layout: reply is shown, share and menu are hidden, the comment counter row opens type
    // 3, the view counter row type 4 and the reply container type 5. The more button is moved to
    // the parent's right edge, and quantity 1 gets accent colours.
    if(isStoryOwner)
    {
      holder.replyContainer.setVisibility(View.VISIBLE);
      holder.shareContainer.setVisibility(View.GONE);
      holder.menuContainer.setVisibility(View.GONE);

      ((View)holder.commentCount.getParent())
        .setOnClickListener(new StoryClickListener(this,3));

      ((View)holder.viewCount.getParent())
         .setOnClickListener(new StoryClickListener(this,4));

      holder.replyContainer.setOnClickListener(new StoryClickListener(this,5));

      RelativeLayout.LayoutParams lp =
        (RelativeLayout.LayoutParams)
          holder.moreButton.getLayoutParams();

      lp.removeRule(RelativeLayout.LEFT_OF);
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      holder.moreButton.setLayoutParams(lp);

      if(hasOneItem)
      {
        applyTextColors(holder,true,true);
      }
      else
      {
        applyTextColors(holder,true,false);
      }
    }
    else
    {
      // Non-owner layout. Quantity 0 shows the progress container without a click and hides the
      // preview. Quantity 1 makes progress (type 0) and share (type 1) clickable, applies accent
      // colours over the plain ones set just before, and shows the preview. Other quantities keep
      // the container hidden and drop its listener.
      holder.replyContainer.setVisibility(View.GONE);
      holder.shareContainer.setVisibility(View.VISIBLE);
      holder.menuContainer.setVisibility(View.VISIBLE);
      holder.shareContainer.setOnClickListener(null);

      applyTextColors(holder,false,false);

      if(hasOneItem
      ||noItems)
      {
        holder.progressContainer.setVisibility(View.VISIBLE);

        if(noItems)
        {
          holder.progressContainer.setOnClickListener(null);
          holder.preview.setVisibility(View.GONE);
        }
        else
        {
          holder.progressContainer.setOnClickListener(
            new StoryClickListener(this,0)
          );

          holder.shareContainer.setOnClickListener(
            new StoryClickListener(this,1)
          );

          applyTextColors(holder,false,true);

          holder.preview.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        holder.progressContainer.setOnClickListener(null);
      }

      View.OnClickListener listener2 =
        new StoryActionClickListener(
          this,
          holder,
          0
        );

      holder.playButton.setOnClickListener(listener2);

      RelativeLayout.LayoutParams lp =
        (RelativeLayout.LayoutParams)
          holder.moreButton.getLayoutParams();

      // ALIGN_PARENT_RIGHT is removed first because the owner branch may have added it to this
      // recycled holder.
      lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lp.addRule(RelativeLayout.LEFT_OF,R.id.menu_container);

      holder.moreButton.setLayoutParams(lp);
    }

    holder.moreButton.
      setOnClickListener(new StoryClickListener(this,2));

    // Width doubles as a sharing state, so the more button is shown only for positive widths. The
    // caption shows enabled for 0, limited for -2 and disabled for -1; any other value hides it.
    if(src.getWidth()<=0)
    {
      holder.moreButton.setVisibility(View.GONE);
    }
    else
    {
      holder.moreButton.setVisibility(View.VISIBLE);
    }

    if(src.getEndedAt()!=null)
    {
      String timestamp =
        DateUtils.formatShortDate(
          src.getEndedAt()
        );
      holder.timestamp.setText(timestamp);
    }

    bindSummary(holder,src);

    // Sharing status label,
    holder.caption.setVisibility(View.VISIBLE);

    if(src.getWidth()==0){

      holder.caption.setText(
        AppUtils.getString(
          R.string.sharing_enabled
        )
      );

      holder.caption.setTextColor(
        this.activity
          .getResources()
            .getColor(
              R.color.black_45
            )
      );
    }
    else
    if(src.getWidth()==-2){

      holder.caption.setText(
        AppUtils.getString(
          R.string.sharing_limited
        )
      );
    }
    else
    if(src.getWidth()==-1){

      holder.caption.setText(
        AppUtils.getString(
          R.string.sharing_disabled
        )
      );
    }
    else{

      holder.caption.setVisibility(View.GONE);
    }

    // Reset progress bars,
    if(!hasExistingText)
    {
      // Runs only when hasExistingText is false, which is every call from onBindViewHolder. Each
      // segment's listener is detached before cancel(), because cancelling an Android animation
      // notifies its listener's end callback. Then the segment views are removed and running is
      // cleared. An error here is logged and storyId is still assigned.
      StoriesProgressView progressView =
        holder.progressView;

      progressView.stopProgress();
      try
      {
        for(FadeContainer bar : (ArrayList<FadeContainer>)progressView.segments)
        {
          Animation animation = bar.animation;

          if(animation!=null)
          {
            animation.setAnimationListener(null);

            bar.animation.cancel();

            bar.animation = null;
          }
        }

        progressView.removeAllViews();

        progressView.running =
          false;
      }
      catch(Exception e)
      {
        CrashReporter.instance.logError(e,true);
      }
    }
    holder.storyId = src.getId();
  }

  /**
   * For the owner, viewers come from the activity's viewerMap by item id, falling back to the
   * item's lines. The container's tag holds the array last drawn, and avatars are rebuilt when
   * there is no tag or a new viewer id is missing from it. For example, previous [a,b] and new
   * [b,a] keep the views, while new [a,c] rebuilds. The rebuilt array becomes the new tag.
   */
  public final void bindSummary(StoryViewHolder holder, ItemRecord info)
  {
    try
    {
      if(holder!=null)
      {
        ViewGroup summaryContainer =
          holder.storyContainer;

        if(StoryActivity.isOwnedByMe(info))
        {
          SlotRecord[] previous =
            (SlotRecord[])summaryContainer.getTag();

          HashMap viewerInfo = this.activity.viewerMap;

          SlotRecord[] viewerSummary = null;

          if(viewerInfo!=null)
          {
            viewerSummary = (SlotRecord[])
              viewerInfo.get(info.getId());
          }

          if(viewerSummary==null){

            viewerSummary =
              info.getLines();
          }

          if(viewerSummary!=null
          &&viewerSummary.length>0)
          {
            boolean shouldRebuild = false;

            if(previous!=null)
            {
              for(SlotRecord next : viewerSummary)
              {
                boolean contains = false;

                // Look for existing,
                for(SlotRecord existing : previous)
                {
                  if(next.getId()!=null)
                  {
                    if(next.getId().equals(existing.getId())){
                      contains = true;
                    }
                  }
                }
                if(!contains)
                {
                  shouldRebuild = true;
                  break;
                }
              }
            }
            else{
              shouldRebuild = true;
            }

            if(shouldRebuild)
            {
              // Each avatar is 28dp square and offset by half that size per index, so they
              // overlap: index 0 at 0, index 1 at 14dp, index 2 at 28dp (converted to px).
              int size =
                AppUtils.dpToPx(this.activity,28);

              int padding =
                AppUtils.dpToPx(this.activity,0);

              int orderBy =0;

              summaryContainer.removeAllViews();

              for(SlotRecord next : viewerSummary)
              {
                ImageView imgView =
                  new ImageView(this.activity);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,size);

                lp.addRule(
                  RelativeLayout.CENTER_VERTICAL
                );

                lp.leftMargin = Math.round(orderBy*size*0.5f);

                imgView.setPadding(padding,padding,padding,padding);
                imgView.setLayoutParams(lp);

                OrderSummary owner = next.getOwner();

                String[] options = {"circle"};

                OrderSummary summary = owner;

                ImageLoader loader =
                  (ImageLoader)mainActivity.appState.imageLoader;

                loader.loadWithOptions(
                  ImageLoader.buildImageUrl(summary,"smallImage=true&circle=true"),
                      imgView,
                  options
                );

                ViewHelper.addViewQuietly(
                  summaryContainer,
                      imgView
                );

                orderBy++;
              }
              summaryContainer.setTag(viewerSummary);
            }
          }
          else{

            summaryContainer.removeAllViews();
          }
          // Owner counters take length for likes, count for comments and weight for views.
          // Non-owners get weight, length and count in the share, date and status labels, followed
          // by the activity's reaction update.
          holder.likeCount.setText(String.valueOf(info.getLength()));
          holder.commentCount.setText(String.valueOf(info.getCount()));
          holder.viewCount.setText(String.valueOf(info.getWeight()));
        }
        else
        {
          holder.shareCount.setText(
            String.valueOf(
              info.getWeight()
            )
          );
          holder.dateLabel.setText(
            String.valueOf(
              info.getLength()
            )
          );
          holder.statusLabel.setText(
            String.valueOf(
              info.getCount()
            )
          );
          this.activity.updateReactionState(holder,info);
        }
      }
    }
    catch(Exception e){

      CrashReporter.instance.logError(e,true);
    }
  }

  /**
   * Tags the page root so findCurrentHolder can find it by position. If tagging fails, binding is
   * abandoned for this call.
   */
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,int position)
  {
    StoryViewHolder v2 =
      (StoryViewHolder) viewHolder;

    try
    {
      ViewGroup layout =
        (ViewGroup)
          v2.itemView;

      String pageTag = "page_"+position;
      layout.getTag();
      layout.setTag(pageTag);
      layout.setTag(viewHolderTagKey, v2);

    }
    catch(Exception e){
      CrashReporter.instance.logError(e,true);
      return;
    }

    HashMap observerBuffer =
      this.observers;

    try{

      // Each position maps to the observer of the holder last bound to it. A recycled holder's
      // entry for its previous position is dropped.
      observerBuffer.values().remove(v2.imageObserver);
      observerBuffer.put(
        position,
        v2.imageObserver
      );

      final StoryViewHolder holder = v2;

      StoryGroup story =
        (StoryGroup) stories.get(
          position
        );

      // Always binds item 0 with hasExistingText false, so progress segments are reset on every
      // bind.
      bindItem(holder,story,0,false);

      if(position==this.currentPage
      && this.needsScroll)
      {
        this.needsScroll = false;

        holder.itemView.post(new DeferredAction(this, position, 2));
      }
    }
    catch(Exception e)
    {
      CrashReporter.instance.logError(e,true);
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Inflated without a parent, so the layout params are set explicitly: ViewGroup2 pages must be
    // MATCH_PARENT in both directions or ViewPager2 throws.
    ViewGroup layout =
      (ViewGroup)activity
        .getViewFromLayout(
          R.layout.layout_item_story,
          null
        );

    ViewGroup.LayoutParams localLp =
      new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      );
    layout.setLayoutParams(localLp);

    // Populate story holder,
    StoryViewHolder holder =
      new StoryViewHolder(layout);

    // A failed lookup is only logged and the holder is still returned, with the remaining fields
    // left null.
    try{

      holder.avatar =
        layout.findViewById(
          R.id.img_avatar
        );
      holder.username =
        layout.findViewById(
          R.id.username
        );
      holder.timestamp =
        layout.findViewById(
          R.id.timestamp
        );
      holder.header =
        layout.findViewById(
          R.id.header
        );
      holder.caption =
        layout.findViewById(
          R.id.txt_caption
        );
      holder.commentInput =
        layout.findViewById(
          R.id.input
        );
      holder.sendButton =
        layout.findViewById(
          R.id.send
        );
      holder.moreButton =
        layout.findViewById(
          R.id.action_more
        );
      holder.playButton =
        layout.findViewById(
          R.id.action_play
        );
      holder.replyContainer =
        layout.findViewById(
          R.id.action_replycontainer
        );
      holder.likeContainer =
        layout.findViewById(
          R.id.like_container
        );
      holder.shareContainer =
        layout.findViewById(
          R.id.action_share
        );
      holder.menuContainer =
        layout.findViewById(
          R.id.menu_container
        );
      holder.storyContainer =
        layout.findViewById(
          R.id.story_container
        );
      holder.likeCount =
        layout.findViewById(
          R.id.like_count
        );
      holder.commentCount =
        layout.findViewById(
          R.id.comment_count
        );
      holder.viewCount =
        layout.findViewById(
          R.id.view_count
        );
      holder.likeIcon =
        layout.findViewById(
          R.id.like_icon
        );
      holder.commentIcon =
        layout.findViewById(
          R.id.comment_icon
        );
      holder.viewIcon =
        layout.findViewById(
          R.id.view_icon
        );
      holder.shareCount =
        layout.findViewById(
          R.id.share_count
        );
      holder.dateLabel =
        layout.findViewById(
          R.id.date_label
        );
      holder.thumbnail =
        layout.findViewById(
          R.id.story_thumbnail
        );
      holder.statusLabel =
        layout.findViewById(
          R.id.status_label
        );
      holder.progressView =
        layout.findViewById(
          R.id.progress
        );
      holder.imageObserver =
        layout.findViewById(
          R.id.image
        );
      holder.progressContainer =
        layout.findViewById(
          R.id.progress_container
        );
      holder.preview =
        layout.findViewById(
          R.id.preview
        );
    }
    catch(Exception e){

      CrashReporter.instance.logError(e,true);
    }

    return holder;
  }

  /**
   * Returns null when no bound page carries the tag for the activity's pageIndex, for example
   * before that page is bound or after its holder was rebound to another position.
   */
  public final StoryViewHolder findCurrentHolder()
  {
    StoryViewHolder holder = null;

    View viewWithTag = viewPager.findViewWithTag(
      "page_"+
      activity.pageIndex);
    if(viewWithTag != null)
    {

      holder = (StoryViewHolder) viewWithTag
        .getTag(
          viewHolderTagKey
        );
    }
    return holder;
}

  /**
   * Inflated on first request and kept in the field; later calls return the same instance.
   */
  public final StyledPlayerView getPlayerView()
  {
    if(this.playerView==null)
    {
      this.playerView = (StyledPlayerView)
        activity.getViewFromLayout(
          R.layout.layout_playerview,
          null
        );
    }
    return this.playerView;
  }

  /**
   * The "voted" tag records the state on the button itself. A voted button gets the green comment
   * icon with a white tint; otherwise it gets the emote icon with a light red tint. Nothing
   * happens when the holder has no play button.
   */
  public final void updateVoteIcon(StoryViewHolder holder, boolean isVoted)
  {
    if(holder.playButton!=null)
    {
      ImageView btnIcon = holder.playButton;

      if(isVoted)
      {
        btnIcon.setTag("voted");
        btnIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_comment_green_16dp2));
        btnIcon.setColorFilter(activity.getResources().getColor(R.color.app_white));
      }
      else
      {
        btnIcon.setTag(null);
        btnIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_emote_16dp));
        btnIcon.setColorFilter(activity.getResources().getColor(R.color.light_red_5));
      }
    }
  }

  /**
   * Visits the current, next and previous page in that order. The int key is boxed to Integer,
   * matching the positions stored in observers, and pages without an observer (such as -1) are
   * skipped.
   */
  public final void preloadAdjacentImages(int currentPage)
  {
    int[] pagesToPreload = {
      currentPage, currentPage+1, currentPage-1
    };

    for(int i=0;i<pagesToPreload.length;i++)
    {
      int pageIndex =
        pagesToPreload[i];

      HashMap m = this.observers;
      if(m.get(pageIndex)!=null)
      {
        ImageViewObserver v =
          (ImageViewObserver)
            m.get(pageIndex);

        try
        {
          long startTime = System.currentTimeMillis();
          // Hide cached image for page,
          v.setVisibility(View.GONE);

          StoryGroup story = (StoryGroup) stories.get(
            pageIndex
          );

          List<MediaItemInfo> items =
            activity.buildProgressItems(
              story,
              true
            );

          // An empty item list throws here, and the exception is caught and logged for this page
          // only.
          MediaItemInfo media =
            items.get(
              0
            );

          ImageViewObserver cachedObserver = null;

          Long cachedId = null;

          // Reuse an image already shown by another page if available,
          for(ImageViewObserver o : (Collection<ImageViewObserver>)m.values())
          {
            Long tagId =
              (Long)o.getTag(
                R.id.context_tag
              );

            if(tagId!=null
            &&tagId.equals(media.cacheKey))
            {
              cachedObserver = o;
              cachedId = tagId;
              break;
            }
          }

          if(cachedObserver!=null)
          {
            v.setImageDrawable(
              cachedObserver.getDrawable()
            );

            v.setTag(
              R.id.context_tag,
              cachedId
            );
            v.setVisibility(
              View.VISIBLE
            );
          }
          else{

            // With no match, the observer is reset to unlistened and given a TaskHandler of type 4
            // for this media. The load only starts when a URL exists, keyed by previewKey of the
            // cache key and cached flag.
            v.setListened(false);

            v.setImageChangeListener(
              new TaskHandler(this,4,v,media)
            );

            // Load from remote,
            if(media.url!=null)
            {
              ImageLoader.getInstance()
                .load2(
                  v,
                  media.url,
                  StoryPlayer.previewKey(
                    media.cacheKey,
                        media.cached
                  ),
                  null
                );
            }
          }
        }
        catch(Exception e)
        {
          CrashReporter.instance.logError(e,true);
        }
      }
    }
  }

  @Override
  public final int getItemCount()
  {
    int size = 0;
    if(stories != null)
    {
      size = stories.size();
    }
    return size;
  }
}
