/*
 * Runs a spin-the-wheel round shown as a dialog over a live broadcast. onStateReceived parses a
 * tag-delimited state message into a SpinState with parseState, which fills missing expected
 * numbers and gifts at random, and then builds new dialog views or reuses the current ones. The
 * round's progress lives in the shared state, tid, wasSuccess and profileChanged fields.
 * startSpinAnimation, updateButton, showResult, incrementSuccess and showNextTrialButton all read
 * and change these fields and redraw through refreshCounters. uploadState writes the state back in
 * the same tags parseState reads and sends it through the chat command handler, and spare gifts
 * can be queued at half price and sent later with queueGift and sendNextGift.
 */
package R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.UiUtils;
import app.dispatch.UiActionTask;
import app.gifts.AnimationDispatcher;
import app.gifts.GiftPanel;
import app.gifts.PurchaseCallback;
import app.live.SpinState;
import app.ui4.AppSession;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.StickerManager;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.UserProfile2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import pl.droidsonroids.gif.GifImageView;

public final class TrialDialog {

    // Labels of the 37 wheel slots
    public static final String[] WHEEL_NUMBERS = {"32", "15", "19", "4", "21", "2", "25", "17", "34", "6", "27", "13", "36", "11",
            "30", "8", "23", "10", "5", "24", "16", "33", "1", "20", "14", "31", "9", "22", "18", "29", "7", "28", "12",
            "35", "3", "26", "0"};

    /**
     * The host broadcast activity supplies the layout inflater, drawables, colours and delayed
     * handler, and its screen gives access to the gift panel and the chat command handler.
     */
    public final LiveVideoBroadcastActivity activity;
    public TextView trialCountText, trialText, successCountText;
    public ImageView wheelImage;
    public AppCompatButton actionButton;
    public View dialogView;
    public AlertDialog dialog;
    public TextView statusText;
    // The wheel's pointer, hidden during a spin (AnimationDispatcher kind 3) only when
    // hidePointerWhileSpinning is set; nothing sets it, so the pointer stays shown.
    public View pointerView;
    public boolean hidePointerWhileSpinning;
    /**
     * Both flags are reset at the start of every onStateReceived call. wasSuccess marks an "S"
     * stage message, and profileChanged marks that the member's stored id differed from the
     * signed-in user's profile id.
     */
    public boolean profileChanged,wasSuccess;
    public TextView success1Text,success2Text,success3Text,success4Text;
    /**
     * Holds the current round and is replaced on each onStateReceived. Most methods here
     * dereference it without a null check, so they must only run after a state has been received.
     */
    public SpinState state;
    /**
     * Session id of the round on screen: the incoming r_sessionId for other stages, or a new
     * millisecond timestamp for "S". uploadState sends it back as r_sessionId.
     */
    public String tid = null;
    /**
     * Last-in-first-out queue of half-price gift copies; queueGift and sendNextGift expect a Stack
     * to have been assigned here first.
     */
    public Stack giftQueue = null;

    public TrialDialog(LiveVideoBroadcastActivity activity) {
        this.activity = activity;
    }

    /**
     * The copy's city field is parsed as an integer and halved with integer division, so "25"
     * becomes "12". A non-numeric city throws NumberFormatException before anything is pushed.
     */
    public static void queueGift(TrialDialog trialDialog, UserProfile2 gift) {
        // Queued copy costs half of the original price
        UserProfile2 copy = new UserProfile2(0);
        copy.setAddress(gift.getAddress());
        copy.setTitle(gift.getTitle());
        copy.setType(gift.getType());
        copy.setGroup(gift.getGroup());
        copy.setDescription(gift.getDescription());
        copy.setCity(String.valueOf(Integer.parseInt(gift.getCity()) / 2));
        copy.setAnimation(gift.getAnimation());
        trialDialog.giftQueue.push(copy);
    }

    /**
     * Pops the most recently queued copy, throwing EmptyStackException if there is none. It then
     * prepares the copy and opens the gift panel's send dialog with its image URL, its halved
     * price and a GameCallbacks of kind 4.
     */
    public static void sendNextGift(TrialDialog trialDialog) {
        UserProfile2 gift = (UserProfile2) trialDialog.giftQueue.pop();
        gift.prepareForSend();
        trialDialog.activity.screen.giftPanel.showGiftDialog(gift, toImageUrl(gift.getAddress()), gift.getCity(), new GameCallbacks(trialDialog, 4));
    }

    /* ------------------------------------------------------------------ */
    /*  Entry                                                              */
    /* ------------------------------------------------------------------ */

    public final void onStateReceived(Member member, String xml) {

        // The whole handler runs inside one try, so a failure at any step is logged and every
        // later step, including showing the dialog, is skipped.
        try {
            wasSuccess = false;
            profileChanged = false;
            // Parsing may draw random expected numbers and gifts for missing tags. Those draws
            // live only in this local state until uploadState sends them.
            state = parseState(xml);

            final String stage = state.stage;
            // For an "S" stage, a fresh session id is made from the clock and the member record is
            // overwritten with the signed-in user's profile data.
            if ("S".equals(stage)) {
                wasSuccess = true;

                tid = String.valueOf(DateUtils.currentTimeMillis());

                AppSession refUser = AppSession.instance;

                // This comparison must run before setJoinedAt below overwrites the member's value
                // with that same profile id.
                if (! refUser.user.getProfileId().equals(member.getJoinedAt())) {
                    profileChanged = true;
                }

                member.setName(refUser.user.getName());
                member.setBio(refUser.user.getAbout());
                member.setWebsite(refUser.user.getHomepage());
                member.setSignature(String.valueOf(refUser.user.getSignatureId()));
                member.setCity(String.valueOf(refUser.user.getCityId()));
                member.setUpdatedAt(refUser.user.getLastUpdate());
                member.setPoints(refUser.user.getPointCount());
                member.setJoinedAt(refUser.user.getProfileId());
                member.setPhone(AppUtils.buildProfileInfo(refUser.user));
            }

            final String sid = AppUtils.extractTag(xml, "<r_sessionId>");

            // Views are rebuilt for an "S" stage, a missing session id, or an id that differs from
            // tid. For example, tid null and sid "A" rebuilds the views and stores "A", so a later
            // message with sid "A" skips this block and reuses the existing views.
            if (wasSuccess || AppUtils.isEmpty(sid) || !sid.equals(tid)) {

                // New dialog — initialize UI
                if (!wasSuccess) {
                    tid =sid;
                }

                // The old dialog is dismissed and dropped so that the show step below builds a new
                // one around the fresh view.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;

                dialogView = activity.getLayoutInflater().inflate(2131558584, null);
                wheelImage  = dialogView.findViewById(2131362821);
                actionButton  = dialogView.findViewById(2131362810);
                statusText  = dialogView.findViewById(2131362807);

                ImageView image_profile_dialog = dialogView.findViewById(2131362803);

                GifImageView gift1View = dialogView.findViewById(2131362799);
                GifImageView gift2View = dialogView.findViewById(2131362800);
                GifImageView gift3View = dialogView.findViewById(2131362801);
                GifImageView gift4View = dialogView.findViewById(2131362802);

                TextView be1 = dialogView.findViewById(2131362791);
                TextView be2 = dialogView.findViewById(2131362793);
                TextView be3 = dialogView.findViewById(2131362795);
                TextView be4 = dialogView.findViewById(2131362797);

                TextView coin1 = dialogView.findViewById(2131362783);
                TextView coin2 = dialogView.findViewById(2131362784);
                TextView coin3 = dialogView.findViewById(2131362785);
                TextView coin4 = dialogView.findViewById(2131362786);

                success1Text = dialogView.findViewById(2131362812);
                success2Text = dialogView.findViewById(2131362813);
                success3Text = dialogView.findViewById(2131362814);
                success4Text = dialogView.findViewById(2131362815);

                TextView txt_profile_username = dialogView.findViewById(2131362806);
                TextView txt_profile_city = dialogView.findViewById(2131362804);

                trialCountText  = dialogView.findViewById(2131362818);
                trialText  = dialogView.findViewById(2131362787);
                successCountText  = dialogView.findViewById(2131362811);

                // The label keeps the bio text up to its first comma, shortens it with
                // AppUtils.ellipsize at 7, then adds ", " and the website. For example, bio
                // "Paris, France" gives the shortened "Paris" followed by the website; a null bio
                // gives an empty label.
                String city = member.getBio();

                if (city != null) {
                    if (city.contains(",")) {
                        int index = city.indexOf(",");
                        city = city.substring(0, index);
                    }
                    city = AppUtils.ellipsize(7, city, false) + ", " + member.getWebsite();
                } else {
                    city = "";
                }

                txt_profile_username.setText(AppUtils.ellipsize(15, member.getName(), false));
                txt_profile_city.setText(city);

                // Load profile image
                MainActivity act1 = (MainActivity)TaskHandler.getInstance().context;

                PurchaseCallback.loadImage(image_profile_dialog, member);

                // Taps on the profile image go to a ButtonClickHandler of kind 5 bound to this
                // member.
                image_profile_dialog.setOnClickListener(new ButtonClickHandler(this, member, 5));

                // Each gift path goes through toImageUrl so that relative paths get the image
                // prefix, and all four images load through the shared ImageLoader.
                String image1 = toImageUrl(state.giftUrl1);
                VersusRoundController helper = MainActivity.appState;
                ((ImageLoader) helper.loader).loadImage(image1, gift1View, 0);

                String image2 = toImageUrl(state.giftUrl2);
                ((ImageLoader) helper.loader).loadImage(image2, gift2View, 0);

                String image3 = toImageUrl(state.giftUrl3);
                ((ImageLoader) helper.loader).loadImage(image3, gift3View, 0);

                String image4 = toImageUrl(state.giftUrl4);
                ((ImageLoader) helper.loader).loadImage(image4, gift4View, 0);

                be1.setText(String.valueOf(state.expected1));
                be2.setText(String.valueOf(state.expected2));
                be3.setText(String.valueOf(state.expected3));
                be4.setText(String.valueOf(state.expected4));

                coin1.setText(String.valueOf(state.coins1));
                coin2.setText(String.valueOf(state.coins2));
                coin3.setText(String.valueOf(state.coins3));
                coin4.setText(String.valueOf(state.coins4));

                // Posting to the button delays the adjustment until the newly inflated view has
                // been attached and laid out.
                actionButton.post(new LayoutAdjustRunnable(this, 1));
            }

            // Setup wheel or button
            if (wasSuccess) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new ControlClickListener(this, 0));

            } else {
                actionButton.setVisibility(View.GONE);
                startSpinAnimation();
            }

            refreshCounters();

            // Show dialog if not already showing
            if (dialog != null && dialog.isShowing()) {
                dialogView.setLayoutParams(dialogView.getLayoutParams());
            } else {
                // Show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132018021);
                // A view can have only one parent, so it is detached from any previous dialog
                // window before setView; otherwise adding it would throw IllegalStateException.
                if(dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }

                builder.setView(dialogView);

                // No dialog is created for a finishing activity, and dialog then stays null.
                if (!activity.isFinishing()) {
                    dialog = builder.create();
                    // Clearing FLAG_DIM_BEHIND keeps the broadcast behind the dialog undimmed.
                    // After the background is set, the window attributes are read and written back
                    // unchanged.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    Drawable back = activity.getDrawable(2131231669);
                    window.setBackgroundDrawable(back);
                    window.setAttributes(wlp);

                    dialog.show();
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Spin animation                                                     */
    /* ------------------------------------------------------------------ */

    public final void startSpinAnimation() {

        try {
            // updateButton runs first, so when currentTrial has already reached trialCount the
            // end-of-round handling is set up before the wheel turns.
            updateButton(false);
            refreshCounters();

            // The local state, including any randomly filled values, is sent out only when the
            // latest "S" message flagged a profile change.
            if (profileChanged) {
                uploadState();
            }

            // Rotates from degreeOld to degree around the image centre. For example, 0 to 370
            // makes one full turn plus 10 degrees.
            RotateAnimation spin = new RotateAnimation(
                    state.degreeOld,
                    state.degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            // The turn lasts one second and slows down towards the end.
            spin.setDuration(1000);
            // setFillAfter keeps the wheel at the end angle; without it the image would snap back
            // to its layout angle when the animation ends.
            spin.setFillAfter(true);
            spin.setInterpolator(new DecelerateInterpolator());

            spin.setAnimationListener(new AnimationDispatcher(this, 3));

            wheelImage.startAnimation(spin);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Success / failure                                                  */
    /* ------------------------------------------------------------------ */

    public final void updateButton(boolean forceFailure) {

        try {
            // Acts only when forced or when the trials are used up, for example trialCount 3 with
            // currentTrial 3. While trials remain, nothing changes.
            if (forceFailure || state.currentTrial >= state.trialCount) {
                if (wasSuccess) {
                    // With at least one success the button gets ControlClickListener kind 1,
                    // otherwise kind 2, and each kind has its own label.
                    if (state.successCount > 0) {
                        actionButton.setText(AppUtils.getString(2131952983));
                        actionButton.setOnClickListener(new ControlClickListener(this, 1));
                    } else {
                        actionButton.setText(AppUtils.getString(2131952541));
                        actionButton.setOnClickListener(new ControlClickListener(this, 2));
                    }

                } else {
                   // Viewers outside the "S" stage get no button change; instead a
                   // LayoutAdjustRunnable of kind 2 runs on the activity handler after 7000 ms.
                   activity.getHandler().postDelayed(new LayoutAdjustRunnable(this, 2), 7000);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Result UI                                                          */
    /* ------------------------------------------------------------------ */

    public final void showResult(boolean won) {

        try {
            TextView messageText = dialogView.findViewById(2131362808);
            View giftGroup = dialogView.findViewById(2131362820);
            // This id matches the one bound to statusText, so it is the same view.
            View trialNumbersGroup = dialogView.findViewById(2131362807);

            if (won) {
                messageText.setText(AppUtils.getString(2131952090));
                messageText.setTextColor(activity.getResources().getColor(2131100897));
            } else {
                messageText.setText(AppUtils.getString(2131952089));
                messageText.setTextColor(activity.getResources().getColor(2131099861));
            }

            // The three views are handed to a UiActionTask of kind 1, posted to the message view
            // so it runs on a later pass of that view's message queue.
            messageText.post(new UiActionTask(this, messageText, giftGroup, trialNumbersGroup, 1));
            // The outcome is kept in state.failed, which uploadState sends as r_failed.
            state.failed = !won;

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Success count                                                      */
    /* ------------------------------------------------------------------ */
    public final void incrementSuccess() {
         // Only the total shown as "+n" grows here; the success1 to success4 slot values are left
         // as they are.
         state.successCount++;

        // When all four slots are already positive the round ends early, because
        // updateButton(true) skips the trial-count check.
        if (state.success1 > 0 && state.success2 > 0 && state.success3 > 0 && state.success4 > 0) {
            updateButton(true);
        }

        showResult(true);
        refreshCounters();
    }

    /**
     * Loss path: "S" viewers get a button with ControlClickListener kind 3, and others get a
     * LayoutAdjustRunnable of kind 0 after 7000 ms. The loss message is shown in both cases.
     */
    public final void showNextTrialButton() {
        if (wasSuccess) {
            actionButton.setText(AppUtils.getString(2131952541));
            actionButton.setOnClickListener(new ControlClickListener(this, 3));
        } else {
            activity.getHandler().postDelayed(new LayoutAdjustRunnable(this, 0), 7000);
        }
        showResult(false);
    }

    public static String toImageUrl(String path) {
        // Check if already a full URL (http, https, file)
        if (path.startsWith("http") || path.startsWith("file://")) {
            return path;
        }
        return UiUtils.getSessionToken() + "/img" + path;
    }

    /* ------------------------------------------------------------------ */
    /*  State tag parsing                                                  */
    /* ------------------------------------------------------------------ */

    public static Integer readIntTag(String xml, String tag) {

        // Returns null when the tag is absent or AppUtils.isNumeric rejects its text, so each
        // caller can choose its own default.
        final String v = AppUtils.extractTag(xml, tag);
        return v != null && AppUtils.isNumeric(v) ? Integer.parseInt(v) : null;
    }

    /**
     * Absent tags get defaults: 3 trials, and 0 for the current trial, both angles, the success
     * values and the count. Absent expected numbers and gifts are drawn at random. Any exception
     * is logged and the partly filled result is returned, with every later field left unset here.
     */
    public final SpinState parseState(String xml) {
        SpinState result = new SpinState();

        try {
            final Integer trialCount = readIntTag(xml, "<r_trialCount>");
            result.trialCount = (trialCount == null ? 3 : trialCount);

            final Integer currentTrial = readIntTag(xml, "<r_currentTrial>");
            result.currentTrial = (currentTrial == null ? 0 : currentTrial);

            final Integer degree = readIntTag(xml, "<r_degree>");
            result.degree = (degree == null ? 0 : degree);

            final Integer degreeOld = readIntTag(xml, "<r_degreeOld>");
            result.degreeOld = (degreeOld == null ? 0 : degreeOld);

            // Fallback expected numbers exclude 0 and every earlier value, so drawn values differ
            // from one another. A value read from a tag is not checked against the others.
            final Integer expected1 = readIntTag(xml, "<r_expected1>");
            result.expected1 = (expected1 == null
                    ? randomUnusedNumber(0)
                    : expected1);
            final Integer expected2 = readIntTag(xml, "<r_expected2>");
            result.expected2 = (expected2 == null
                    ? randomUnusedNumber(0, result.expected1)
                    : expected2);
            final Integer expected3 = readIntTag(xml, "<r_expected3>");
            result.expected3 = (expected3 == null
                    ? randomUnusedNumber(0, result.expected1, result.expected2)
                    : expected3);
            final Integer expected4 = readIntTag(xml, "<r_expected4>");
            result.expected4 = (expected4 == null
                    ? randomUnusedNumber(0, result.expected1, result.expected2, result.expected3)
                    : expected4);


            // Boolean.valueOf gives true only for "true" in any letter case; any other text, or a
            // missing tag, gives false.
            String fflag = AppUtils.extractTag(xml, "<r_failed>");
            result.failed = fflag != null && Boolean.valueOf(fflag);


            final Integer success1 = readIntTag(xml, "<r_success1>");
            result.success1 = (success1 == null ? 0 : success1);

            final Integer success2 = readIntTag(xml, "<r_success2>");
            result.success2 = (success2 == null ? 0 : success2);

            final Integer success3 = readIntTag(xml, "<r_success3>");
            result.success3 = (success3 == null ? 0 : success3);

            final Integer success4 = readIntTag(xml, "<r_success4>");
            result.success4 = (success4 == null ? 0 : success4);

            // A coin value stays null when its tag is missing or non-numeric, unless a gift is
            // drawn for that slot below.
            result.coins1 =(readIntTag(xml, "<r_coins1>"));
            result.coins2 =(readIntTag(xml, "<r_coins2>"));
            result.coins3 =(readIntTag(xml, "<r_coins3>"));
            result.coins4 =(readIntTag(xml, "<r_coins4>"));

            final Integer successCount = readIntTag(xml, "<r_successCount>");
            result.successCount = (successCount == null ? 0 : successCount);

            result.giftUrl1 = (AppUtils.extractTag(xml, "<r_giftUrl1>"));
            // With no gift URL, a random gift is drawn and its city value halved becomes the
            // coins; for example "100" gives 50. A null draw makes getAddress throw, which ends
            // parsing in the catch.
            if(result.giftUrl1 == null) {
               UserProfile2 gift = pickRandomGift();
               result.gift1 = gift;
               result.giftUrl1 = (gift.getAddress());
               result.coins1 =(Integer.parseInt(gift.getCity())/2);
            }

            result.giftUrl2 = (AppUtils.extractTag(xml, "<r_giftUrl2>"));

            if(result.giftUrl2 == null) {
                // Earlier URLs are passed in so that the drawn gift's address differs from them.
                UserProfile2 gift = pickRandomGift(result.giftUrl1);
                result.gift2 = gift;
                result.giftUrl2 = (gift.getAddress());
                result.coins2 =(Integer.parseInt(gift.getCity())/2);

            }

            result.giftUrl3 = (AppUtils.extractTag(xml, "<r_giftUrl3>"));

            if(result.giftUrl3 == null) {
                UserProfile2 gift = pickRandomGift(result.giftUrl1, result.giftUrl2);
                result.gift3 = gift;
                result.giftUrl3 = (gift.getAddress());
                result.coins3 =(Integer.parseInt(gift.getCity())/2);
            }

            result.giftUrl4 = (AppUtils.extractTag(xml, "<r_giftUrl4>"));
            if(result.giftUrl4 == null) {
                UserProfile2 gift = pickRandomGift(result.giftUrl1, result.giftUrl2, result.giftUrl3);
                result.gift4 = gift;
                result.giftUrl4 = (gift.getAddress());
                result.coins4 =(Integer.parseInt(gift.getCity())/2);
            }

            // stage is read last, so an exception at any earlier step leaves it unread here.
            result.stage = AppUtils.extractTag(xml, "<r_stage>");
            return result;

        } catch (Exception e) {
            CrashReporter reporter = CrashReporter.instance;
            reporter.logError(e, true);
        }

        return result;
    }

    /**
     * Draws slots 0 to 36 until one is not in excluded; the first pass only draws, because number
     * starts at -1. After 1000 rejected draws it returns one more draw without checking it.
     * Elements of excluded are unboxed, so none may be null.
     */
    public static int randomUnusedNumber(Integer... excluded) {
        int number = -1;
        int attempts = 0;
        do {
            if (number != -1) {
                boolean used = false;
                for (int index = 0; index < excluded.length; index++) {
                    if (excluded[index].intValue() == number) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    return number;
                }
            }
            number = new Random().nextInt(37);
        } while (++attempts <= 1000);
        return number;
    }

    /**
     * Redraws while the gift is null or its address equals one of urls. After 1001 draws it stops
     * and returns the last draw, which may be null or a repeat.
     */
    public final UserProfile2 pickRandomGift(String... urls) {
        int i =0;
        UserProfile2 general = null;
        do {
            if (general == null || contains(general.getAddress(), urls)) {
                general = drawRandomGift(activity.screen.giftPanel);
            } else {
                return general;
            }

            i++;

            if(i >1000) {
                break;
            }
        }while(true);

        return general;
    }

    /**
     * Builds the candidate list once and caches it on the GiftPanel as unusedList; later calls
     * only pick from it. Picked entries are not removed, so the same gift can come up again.
     */
    private UserProfile2 drawRandomGift(GiftPanel adapter) {
        UserProfile2 profile = null;

        try {
            // On the first call, any of the three gift maps that is still null gets loaded, and
            // then whichever maps are non-null are flattened into the list.
            if (adapter.unusedList == null) {
                adapter.unusedList = new ArrayList<>();

                // İlk çalıştırma - tüm listeyi yükle

                if (adapter.svgaGiftMap == null) {
                    adapter.svgaGiftMap = GiftPanel.groupIntoPages(StickerManager.INSTANCE.loadStandardGifts());
                }

                if (adapter.storeGiftMap == null) {
                    adapter.loadStoreGifts(null, false);
                }

                if (adapter.faceGiftMap == null) {
                    adapter.loadFaceGifts(false);
                }

                // Standart hediyeleri ekle
                if (adapter.svgaGiftMap != null) {
                    for (List x : (Collection<List>) adapter.svgaGiftMap.values()) {
                        adapter.unusedList.addAll(x);
                    }
                }

                // Store hediyelerini ekle
                if (adapter.storeGiftMap != null) {
                    for (List x : (Collection<List>) adapter.storeGiftMap.values()) {
                        adapter.unusedList.addAll(x);
                    }
                }

                // Face Filter hediyelerini ekle
                if (adapter.faceGiftMap != null) {
                    for (List x : (Collection<List>) adapter.faceGiftMap.values()) {
                        // Face gifts are kept only when getStatus() returns null.
                        List<UserProfile2> filtered = new ArrayList<>();
                        for (UserProfile2 y : (List<UserProfile2>) x) {
                            if (y.getStatus() == null) {
                                filtered.add(y);
                            }
                        }
                        adapter.unusedList.addAll(filtered);
                    }
                }


            }

            // An empty list leaves profile null.
            if (adapter.unusedList.size() > 0) {
                int index = new Random().nextInt(adapter.unusedList.size());
                if (index >= 0 && index < adapter.unusedList.size()) {
                    profile = (UserProfile2) adapter.unusedList.get(index);
                }
            }

        } catch (Exception e) {

            CrashReporter reporter = CrashReporter.instance;
            reporter.logError(e, true);
            profile = null;
        }

        // A gift with an empty address or city comes back as null, because callers use the address
        // for the image URL and the city as a price.
        if (profile == null || AppUtils.isEmpty(profile.getAddress()) || AppUtils.isEmpty(profile.getCity())) {
            return null;
        }

        return profile;
    }

    /**
     * Null entries in strings never match, and a null t matches nothing.
     */
    private static boolean contains(String t, String... strings) {
        for (String s : strings) {
            if (s != null && s.equals(t)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Writes every state field in the same r_ tags parseState reads, plus stage "M" and tid as
     * r_sessionId. It then sends the text for the room's stream with code 434.
     */
    public final void uploadState() {

        final ChatCommandHandler chatService = activity.screen.chatCommandHandler;
        StringBuffer buffer = new StringBuffer();

        try {
            buffer.append(wrapTag(state.trialCount, "r_trialCount"));
            buffer.append(wrapTag(state.currentTrial, "r_currentTrial"));
            buffer.append(wrapTag(state.degree, "r_degree"));
            buffer.append(wrapTag(state.degreeOld, "r_degreeOld"));
            buffer.append(wrapTag(state.expected1,"r_expected1"));
            buffer.append(wrapTag(state.expected2,"r_expected2"));
            buffer.append(wrapTag(state.expected3,"r_expected3"));
            buffer.append(wrapTag(state.expected4,"r_expected4"));
            buffer.append(wrapTag(state.failed,"r_failed"));
            buffer.append(wrapTag(state.success1,"r_success1"));
            buffer.append(wrapTag(state.success2,"r_success2"));
            buffer.append(wrapTag(state.success3,"r_success3"));
            buffer.append(wrapTag(state.success4,"r_success4"));
            buffer.append(wrapTag(state.successCount,"r_successCount"));
            buffer.append(wrapTag(state.coins1,"r_coins1"));
            buffer.append(wrapTag(state.coins2,"r_coins2"));
            buffer.append(wrapTag(state.coins3,"r_coins3"));
            buffer.append(wrapTag(state.coins4,"r_coins4"));
            buffer.append(wrapTag(state.giftUrl1,"r_giftUrl1"));
            buffer.append(wrapTag(state.giftUrl2,"r_giftUrl2"));
            buffer.append(wrapTag(state.giftUrl3,"r_giftUrl3"));
            buffer.append(wrapTag(state.giftUrl4,"r_giftUrl4"));
            // A message with stage "M" takes the non-"S" path in onStateReceived.
            buffer.append(wrapTag("M","r_stage"));
            buffer.append(wrapTag(tid,"r_sessionId"));

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        // The send sits outside the try, so a failure while building still sends the tags that
        // were appended before it.
        chatService.sendToServer(chatService.screen.room.getStreamId(), buffer.toString(), 434);
    }

    /**
     * For example, wrapTag(3, "r_trialCount") gives "<r_trialCount>3</r_trialCount>", and a null
     * value gives an empty element.
     */
    public static String wrapTag(Object value, String tag) {
        return "<" + tag + ">" + (value == null ? "" : value.toString()) + "</" + tag + ">";
    }

    /**
     * Needs the views bound by onStateReceived and a non-null state. There is no try here, so a
     * missing view throws back to the caller.
     */
    public final void refreshCounters() {
        trialCountText.setText(String.valueOf(state.trialCount));
        trialText.setText(String.valueOf(state.currentTrial));
        successCountText.setText("+" + state.successCount);
        // The extra row is shown only when there is at least one success.
        if (state.successCount > 0) {
            dialogView.findViewById(2131362816).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(2131362816).setVisibility(View.GONE);
        }

        // Each slot with a positive value shows "+n", swaps its container background and recolours
        // its expected number. A zero or null value only hides the label, so an earlier highlight
        // stays.
        Integer success1 = state.success1;
        if (success1 != null && success1 > 0) {
            success1Text.setVisibility(View.VISIBLE);
            success1Text.setText("+" + state.success1);
            dialogView.findViewById(2131362792).setBackground(activity.getDrawable(2131231667));
            ((TextView) dialogView.findViewById(2131362791)).setTextColor(activity.getResources().getColor(2131099862));
        } else {
            success1Text.setVisibility(View.GONE);
        }

        Integer success2 = state.success2;
        if (success2 != null && success2 > 0) {
            success2Text.setVisibility(View.VISIBLE);
            success2Text.setText("+" + state.success2);
            dialogView.findViewById(2131362794).setBackground(activity.getDrawable(2131231667));
            ((TextView) dialogView.findViewById(2131362793)).setTextColor(activity.getResources().getColor(2131099862));
        } else {
            success2Text.setVisibility(View.GONE);
        }

        Integer success3 = state.success3;
        if (success3 != null && success3 > 0) {
            success3Text.setVisibility(View.VISIBLE);
            success3Text.setText("+" + state.success3);
            dialogView.findViewById(2131362796).setBackground(activity.getDrawable(2131231667));
            ((TextView) dialogView.findViewById(2131362795)).setTextColor(activity.getResources().getColor(2131099862));
        } else {
            success3Text.setVisibility(View.GONE);
        }

        Integer success4 = state.success4;
        if (success4 != null && success4 > 0) {
            success4Text.setVisibility(View.VISIBLE);
            success4Text.setText("+" + state.success4);
            dialogView.findViewById(2131362798).setBackground(activity.getDrawable(2131231667));
            ((TextView) dialogView.findViewById(2131362797)).setTextColor(activity.getResources().getColor(2131099862));
            // Returning here skips the hide below, which serves as this slot's else branch.
            return;
        }
        success4Text.setVisibility(View.GONE);
    }
}
