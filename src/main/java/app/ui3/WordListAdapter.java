/*
 * Lists saved word game questions from a LinkedHashMap, showing its keys and looking up its values
 * as answers. A key's prefix picks the row kind: "1&" marks an emoji puzzle, "2&" a photo puzzle
 * that also shows its image when the file exists, and anything else is plain text. Every bind
 * gives the row new listeners for its icon and its whole row, each built with the row's raw key.
 */
package app.ui3;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.io.File;
import java.util.LinkedHashMap;

import R.DialogDismissListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.PositiveClickListener;
import app.gifts.MultiClickListener;
import app.media2.ClickHandler;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

public final class WordListAdapter extends AdAwareAdapter {

    public final AppCompatEditText questionInput;
    public final AppCompatEditText answerInput;
    public final WordGameManager owner;
    public final String storageKey;
    public final LiveVideoBroadcastActivity activity;
    /**
     * The keys become the row items, in the map's insertion order, as passed to the super
     * constructor. The values are the answers looked up for photo rows.
     */
    public final LinkedHashMap answers;
    public AlertDialog dialog;


    public WordListAdapter(LiveVideoBroadcastActivity activity, WordGameManager owner, AppCompatEditText questionInput, AppCompatEditText answerInput, LinkedHashMap answers) {
        super(answers.keySet().toArray());
        this.answers = answers;
        this.activity = activity;
        this.questionInput = questionInput;
        this.answerInput = answerInput;
        this.owner = owner;
        // A per-user key, e.g. user id 42 gives "BROADCAST_WORDGAME_QUESTIONS_42". Building it
        // requires a current user.
        this.storageKey = "BROADCAST_WORDGAME_QUESTIONS_" + AppSession.instance.currentUser.getUserId();
    }


    /**
     * The positive button gets a PositiveClickListener of kind 5 that carries the adapter and the
     * user id. The negative button gets a DialogDismissListener of kind 22. Three spaces are
     * appended to each button label, and errors while building or showing are logged.
     */
    public static void showConfirmDialog(WordListAdapter listAdapter, String userId) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(listAdapter.activity, 2132017570);
            alertBuilder.setTitle(AppUtils.getString(2131952461));
            alertBuilder.setMessage(AppUtils.getString(2131952207));
            alertBuilder.setPositiveButton(AppUtils.getString(2131952469) + "   ", new PositiveClickListener(listAdapter, userId, 5));
            alertBuilder.setNegativeButton(AppUtils.getString(2131952460) + "   ", new DialogDismissListener(22));
            alertBuilder.create().show();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }


    @Override
    public final void addItems(Object[] items, boolean reset) {
        mergeItems(items, reset, true);
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        try {
            // New rows are inflated once and their views are cached in a RowViewHolder tag.
            // Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(2131558626, null);
                holder = new RowViewHolder();
                holder.icon = convertView.findViewById(2131363043);
                holder.label = convertView.findViewById(2131363046);
                holder.badge = convertView.findViewById(2131363045);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }
            String rawKey = (String) getItem(position);
            // The badge is hidden first so a recycled row does not keep an earlier photo. Only a
            // photo key whose file exists shows it again.
            holder.badge.setVisibility(View.GONE);
            String display;
            // Both prefixes are two characters, so substring(2) shows "1&Cat" as "Cat". The
            // label's tag records the puzzle kind.
            if (rawKey.startsWith("1&")) {
                display = rawKey.substring(2);
                holder.label.setTag("emojipuzzle");
            } else if (rawKey.startsWith("2&")) {
                display = rawKey.substring(2);
                holder.label.setTag("photopuzzle");
                String answer = (String) answers.get(rawKey);
                // The answer stored for the key names the puzzle file. When that file does not
                // exist, the row shows the text with no badge.
                File file = owner.game.store.getPuzzleFile(answer);
                if (file.exists()) {
                    // Removes the file name up to its first dot: key "2&Guess abc" with file
                    // "abc.jpg" shows "Guess ". A name with no dot is removed whole.
                    String fileName = file.getName();
                    int dot = fileName.indexOf(".");
                    display = display.replace(dot < 0 ? fileName : fileName.substring(0, dot), "");
                    // The loader comes from the MainActivity held by the TaskHandler singleton's
                    // context, and it fills the badge from the file's absolute path.
                    ImageLoader imageLoader = (ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.imageLoader;
                    String absolutePath = file.getAbsolutePath();
                    imageLoader.loadImage(absolutePath, holder.badge, "loadAsBitmap");
                    holder.badge.setVisibility(View.VISIBLE);
                }
            } else {
                display = rawKey;
                // Plain rows clear the label's tag so a recycled row loses any earlier puzzle
                // kind.
                holder.label.setTag(null);
            }
            holder.label.setText(display);
            // A ClickHandler of kind 27 goes on the icon, and a MultiClickListener with the holder
            // and the shown text goes on the label's parent.
            ClickHandler clickHandler = new ClickHandler(this, rawKey, 27);
            holder.icon.setOnClickListener(clickHandler);
            MultiClickListener rowClickListener = new MultiClickListener(this, rawKey, holder, display);
            ((View) holder.label.getParent()).setOnClickListener(rowClickListener);
        } catch (Throwable ex) {
            // Any Throwable is logged and convertView is still returned, which is null if the
            // inflate itself failed.
            CrashReporter.instance.logError(ex, true);
        }
        return convertView;
    }

}
