package R;

import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.model.Member;

import app.deviceinfo.CrashReporter;

/**
 * The "play all" switch of a media row in the live media list (kind 1): the switch shows the
 * media as not muted, so turning it off mutes the member's media.
 */
public final class ToggleListener implements CheckValidator {
    public final Member member;
    public final int kind;

    public ToggleListener(Member member, int kind) {
        this.member = member;
        this.kind = kind;
    }

    @Override
    public boolean onValueChanged(String key, boolean value) {
        try {
            member.getRole().setMuted(!value);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return true;
    }
}
