/*
 * Sends a topic message for the host's group through the broadcast screen when a profile action
 * fires. Mode 0 sends code "S", mode 1 sends "W" and any other mode sends "D".
 */
package R;

import app.net2.ProfileActions;

public final class SendActionListener implements ProfileActions{
    public final int mode;
    public final GroupMenuListener host;

    public SendActionListener(GroupMenuListener host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onAction() {
        switch (mode) {
            case 0:
                LiveBroadcastScreen.sendTopicMessage(host.owner, host.group, "S");
                break;
            case 1:
                LiveBroadcastScreen.sendTopicMessage(host.owner, host.group, "W");
                break;
            default:
                LiveBroadcastScreen.sendTopicMessage(host.owner, host.group, "D");
                break;
        }
    }
}
