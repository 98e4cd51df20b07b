package app.shop;

import android.view.View;

/**
 * A row of the shop's product list: its buy button (ClickHandler kind 7 reads it).
 */
public final class ProductViewHolder {
    public View buyButton;
}
