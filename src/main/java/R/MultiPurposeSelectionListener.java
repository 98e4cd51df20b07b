/*
 * Serves three spinners from one class, chosen by selectorKind. Kind 0 applies an adapter limit
 * parsed from a string array, kind 1 switches a broadcast between public and private, and any
 * other kind changes the top-list filter. The fields target and secondary hold different types per
 * kind, and each branch casts them itself. Kind 1 saves the stream type through the ImageLoader
 * under "BROADCAST_STREAM_TYPE" and passes the new mode to the reaction panel.
 */
package R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.eris.R;

import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

public final class MultiPurposeSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Kind 0: a String[] of limit labels; kind 1: the ImageLoader that stores the stream type;
     * other kinds: the Spinner itself.
     */
    public final Object secondary;
    public final int selectorKind;

    public MultiPurposeSelectionListener(Object target, Object secondary, int selectorKind) {
        this.selectorKind = selectorKind;
        this.target = target;
        this.secondary = secondary;
    }

    /**
     * A LiveBroadcastScreen for kinds 0 and 1, a TopListPanel for other kinds.
     */
    public final Object target;

    private final void ignoreItemSelected(AdapterView adapterView) {
    }

    private final void ignoreItemSelectedAlt(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.selectorKind) {
            case 0:
                // The label at the chosen position is parsed as an int, so "50" gives 50; a
                // non-numeric label throws and is only logged.
                try {
                    ((LiveBroadcastScreen) target).setAdapterLimits(Integer.parseInt(((String[]) secondary)[position]));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1: {
                LiveBroadcastScreen screen = (LiveBroadcastScreen) this.target;
                try {
                    // If resetting the input fields throws, the branch returns before the stream
                    // type is changed or saved.
                    LiveBroadcastScreen.resetInputFields(screen, "T", position);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                ImageLoader imageLoader = (ImageLoader) this.secondary;
                try {
                    // Position 0 means public and every other position means private, so a list
                    // with more entries still has only two outcomes.
                    if (position == 0) {
                        screen.isPrivateStream = false;
                        imageLoader.putString("BROADCAST_STREAM_TYPE", "public");
                    } else {
                        screen.isPrivateStream = true;
                        imageLoader.putString("BROADCAST_STREAM_TYPE", "private");
                    }
                    if (view != null) {
                        ((TextView) view.findViewById(R.id.infoTitle)).setTextColor(view.getResources().getColor(R.color.colorTextMessage));
                    }
                    screen.updatePasswordRow();
                    // The reaction panel gets the new privacy flag together with whether
                    // selectedGroupId is set.
                    screen.getReactionPanel().setStreamMode(screen.isPrivateStream, screen.selectedGroupId != null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                Spinner spinner = (Spinner) this.secondary;
                try {
                    // A tagged spinner only gets re-tagged; otherwise the list is reloaded with the chosen filter.
                    if (spinner.getTag() != null) {
                        spinner.setTag("first-selected");
                    } else {
                        TopListPanel filter = (TopListPanel) this.target;
                        // Only positions 0 and 1 change the type. Any other position reloads
                        // with the previous filter.
                        if (position == 0) {
                            // Choosing position 1 sets "TGE", and then reloadList and loadPage(0)
                            // restart the list from its first page.
                            filter.type = "TDI";
                        } else if (position == 1) {
                            filter.type = "TGE";
                        }
                        filter.reloadList();
                        filter.loadPage(0);
                    }
                    // The title colour changes whether or not the list was reloaded.
                    if (view != null) {
                        ((TextView) view.findViewById(R.id.infoTitle)).setTextColor(view.getResources().getColor(R.color.colorPrimaryDark));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (this.selectorKind) {
            case 0:
                break;
            case 1: {
                LiveBroadcastScreen screen = (LiveBroadcastScreen) this.target;
                // With nothing selected, kind 1 sends the current privacy mode to the reaction
                // panel again; kind 0 and other kinds do nothing.
                screen.getReactionPanel().setStreamMode(screen.isPrivateStream, screen.selectedGroupId != null);
                break;
            }
            default:
                return;
        }
    }
}
