/*
 * Opens a screen from the main activity with a chosen tab. On click it puts "activeTabIndex" into
 * the intent given at construction and starts that intent. The index equals $r8$classId for 0 to
 * 4, and every other value gives 5. A failed start is logged rather than thrown.
 */
package app.ui4;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.CrashReporter;

public final class TabClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 7 or -1, for example, both select tab 5.
     */
    public final int $r8$classId;
    /**
     * Every click reuses this one intent object and changes it in place, so any other holder of it
     * sees the last index written.
     */
    public final Intent intent;
    public final MainActivity mainActivity;

    public TabClickListener(Intent intent, MainActivity mainActivity, int i) {
        this.$r8$classId = i;
        this.intent = intent;
        this.mainActivity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                Intent intent = this.intent;
                try {
                    // The cases differ only in the index they write; the extra replaces any
                    // earlier value under the same key.
                    intent.putExtra("activeTabIndex", 0);
                    this.mainActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                Intent intent2 = this.intent;
                try {
                    intent2.putExtra("activeTabIndex", 1);
                    this.mainActivity.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                Intent intent3 = this.intent;
                try {
                    intent3.putExtra("activeTabIndex", 2);
                    this.mainActivity.startActivity(intent3);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                Intent intent4 = this.intent;
                try {
                    intent4.putExtra("activeTabIndex", 3);
                    this.mainActivity.startActivity(intent4);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 4:
                Intent intent5 = this.intent;
                try {
                    intent5.putExtra("activeTabIndex", 4);
                    this.mainActivity.startActivity(intent5);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                Intent intent6 = this.intent;
                try {
                    intent6.putExtra("activeTabIndex", 5);
                    this.mainActivity.startActivity(intent6);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
