/*
 * Reacts to text edits in four unrelated inputs, picked by mode: modes 0 and 1 act in
 * onTextChanged, mode 2 and every other value act in afterTextChanged, and beforeTextChanged does
 * nothing. Mode 0 feeds the chat input panel, mode 1 previews a live announcement, mode 2 checks a
 * broadcast score field, and the rest colour a word-game answer against the round's expected
 * words. owner, view and secondView are cast per mode, so the constructor arguments (mode, view,
 * owner, secondView in that order) must match the types that mode expects.
 */
package app.ui;

import app.ui3.BroadcastSettingsDialog;
import app.ui3.RoundState;
import app.ui3.WordGameBase;
import app.ui3.WordGameManager;

import R.LiveAnnouncementView;

import android.text.Editable;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.TextTokenizer;
import app.gifts.GameHandler;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;

public final class MultiTextWatcher2 implements TextWatcher {
    public final int mode;
    public final Object owner;
    public final KeyEvent.Callback view;
    public final Object secondView;

    public MultiTextWatcher2(int mode, KeyEvent.Callback v1, Object owner, Object secondView) {
        this.mode = mode;
        this.owner = owner;
        this.view = v1;
        this.secondView = secondView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                TextView textView = (TextView) this.view;
                // Non-numeric text leaves parseable false, so nothing below runs and the shared
                // score keeps its previous value.
                int count = -1;
                boolean parseable = false;
                try {
                    if (AppUtils.isNumeric(textView.getText().toString())) {
                        count = Integer.parseInt(textView.getText().toString());
                        parseable = true;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                if (parseable) {
                    TextView warningText = (TextView) this.secondView;
                    try {
                        // Scores below 5 are raised to the minimum: typing "3" stores 5 and shows
                        // the warning, while "12" stores 12 and hides any warning shown earlier.
                        if (count < 5) {
                            BroadcastSettingsDialog.sharedSettings.score = 5;
                            warningText.setText(AppUtils.getString(R.string.min_bps, 5));
                            warningText.setVisibility(View.VISIBLE);
                        } else {
                            BroadcastSettingsDialog.sharedSettings.score = Integer.parseInt(textView.getText().toString());
                            if (warningText.getVisibility() == View.VISIBLE) {
                                warningText.setVisibility(View.GONE);
                            }
                            BroadcastSettingsDialog dialog = (BroadcastSettingsDialog) this.owner;
                            RoundState state = dialog.broadcastState.state;
                            // The round bonus follows the score only while a round exists.
                            if (state != null) {
                                state.bonus = BroadcastSettingsDialog.sharedSettings.score;
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                break;
            }
            default: {
                AppCompatEditText editText = (AppCompatEditText) this.secondView;
                WordGameBase game = (WordGameManager) this.owner;
                try {
                    // A null Editable counts as empty, and empty input hides the result view while
                    // leaving its old text in place.
                    String text = editText.getText() == null ? "" : editText.getText().toString();
                    if (AppUtils.isEmpty(text)) {
                        ((TextView) this.view).setVisibility(View.GONE);
                        return;
                    }
                    TextView resultView = (TextView) this.view;
                    resultView.setText("");
                    StringBuffer buffer = new StringBuffer();
                    // fullMatch means the typed word count equals the expected word count, whether
                    // or not the words agree; it is passed with every token to wrapColoredText.
                    boolean fullMatch = false;
                    ArrayList<String> tokens = TextTokenizer.tokenize(text);
                    if (tokens.size() == game.round.extras.size()) {
                        fullMatch = true;
                    }
                    // Colour each typed word by how it compares with the answer word at the same position
                    for (int index = 0; index < tokens.size(); ++index) {
                        String token = tokens.get(index);
                        // Positions past the expected list get one colour, a "*" entry accepts any
                        // word with its own colour, and otherwise a case-insensitive match or
                        // mismatch picks one of two more. For expected ["I", "*", "you"], if the
                        // tokenizer gives ["i", "like", "him", "too"], the tokens get the match,
                        // wildcard, mismatch and overflow colours, and fullMatch is false.
                        if (index >= game.round.extras.size()) {
                            buffer.append(WordGameManager.wrapColoredText(token, "#D7CCC8", fullMatch));
                        } else {
                            String expected = (String) game.round.extras.get(index);
                            String starChar = String.valueOf('*');
                            if (!expected.equals(starChar)) {
                                if (token.equalsIgnoreCase((String) game.round.extras.get(index))) {
                                    buffer.append(WordGameManager.wrapColoredText(token, "#00C853", fullMatch));
                                } else {
                                    buffer.append(WordGameManager.wrapColoredText(token, "#ff0000", fullMatch));
                                }
                            } else {
                                buffer.append(WordGameManager.wrapColoredText(token, "#0D47A1", fullMatch));
                            }
                        }
                    }
                    // The buffer holds HTML built by wrapColoredText, so it is parsed back into
                    // styled spans and then shown in bold.
                    resultView.setText(Html.fromHtml(buffer.toString()));
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setTypeface(null, Typeface.BOLD);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        int mode = this.mode;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
            case 0: {
                boolean hasText = false;
                try {
                    // hasText is true only for non-null text that AppUtils.isEmpty does not treat
                    // as empty.
                    if (charSequence != null && !AppUtils.isEmpty(charSequence.toString())) {
                        hasText = true;
                    }
                    ChatInputPanel chatPanel = (ChatInputPanel) this.owner;
                    // While the panel is initialized, every change that leaves text in the field
                    // calls sendChatMessage with view as the chat activity and secondView as a
                    // Long, so this runs on each edit, not once per message.
                    if (hasText && chatPanel.initialized) {
                        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
                        activity.getClass();
                        GameHandler gameH = (GameHandler) MainActivity.appState.model;
                        gameH.sendChatMessage((ChatActivity) this.view, (Long) this.secondView);
                    }
                    // The panel slides only when the field switches between empty and non-empty,
                    // because panelVisible mirrors the last hasText state.
                    if (hasText != chatPanel.panelVisible) {
                        chatPanel.panelVisible = hasText;
                        ChatInputPanel.slideInputPanel(chatPanel);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                LiveAnnouncementView view = (LiveAnnouncementView) this.owner;
                try {
                    int length = charSequence.length();
                    AppCompatEditText editText = (AppCompatEditText) this.view;
                    RelativeLayout layout = (RelativeLayout) this.secondView;
                    // An empty announcement shrinks the input to 13sp and hides the preview
                    // layout, while any text enlarges it to 17sp and shows it; either way the
                    // preview is refreshed on every change.
                    if (length == 0) {
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
                        layout.setVisibility(View.GONE);
                    } else {
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                        layout.setVisibility(View.VISIBLE);
                    }
                    view.updateCurrentAnnouncement(charSequence.toString());
                    view.showAnnouncement(layout, view.currentAnnouncement, true, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
