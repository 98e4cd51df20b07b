package R;

import com.mobile.eris.model.Member;

/**
 * Asks whether to open a member's profile from a live room: confirm and cancel go through the
 * room's dialog flag (GameCallbacks onConfirm/onCancel).
 */
public final class ProfilePrompt {
    public LiveRoom room;
    public Member profile;
}
