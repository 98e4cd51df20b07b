/*
 * A GridPager whose loadPage does nothing for any page number.
 */
package app.invite;

import app.effect.DialogController;
import app.ui4.GridPager;

public final class InviteListener extends GridPager {

    public DialogController host;

    @Override
    public final void loadPage(int page) {
    }
}
