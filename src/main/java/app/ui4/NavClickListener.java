/*
 * Click listener for the main activity whose action is picked by $r8$classId. 0 opens
 * TermsActivity with the broadcasting flag false, 1 opens it with the child-abuse flag set as
 * well, and any other value opens SearchSettingsActivity in "search" mode. Each branch logs a
 * failed start instead of throwing, so a click never crashes the screen.
 */
package app.ui4;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.TermsActivity;

import app.deviceinfo.CrashReporter;

public final class NavClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; every value other than 0 and 1 falls to the default branch, so 2 or
     * -1, for example, both open search settings.
     */
    public final int $r8$classId;
    public final MainActivity activity;

    public NavClickListener(MainActivity mainActivity, int i) {
        this.$r8$classId = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                BaseActivity baseActivity = this.activity;
                try {
                    // A new intent is built on every click, so extras never carry over from one
                    // click to the next.
                    Intent intent = new Intent(baseActivity, TermsActivity.class);
                    intent.putExtra("TYPE_BRODCASTING", false);
                    baseActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                BaseActivity baseActivity2 = this.activity;
                try {
                    Intent intent2 = new Intent(baseActivity2, TermsActivity.class);
                    intent2.putExtra("TYPE_BRODCASTING", false);
                    // Differs from case 0 only by the extra "TYPE_CHILD_ABUSE" set to true.
                    intent2.putExtra("TYPE_CHILD_ABUSE", true);
                    baseActivity2.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                BaseActivity baseActivity3 = this.activity;
                try {
                    Intent intent3 = new Intent(baseActivity3, SearchSettingsActivity.class);
                    // The settings screen receives "searchType" with the value "search".
                    intent3.putExtra("searchType", "search");
                    baseActivity3.startActivity(intent3);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
