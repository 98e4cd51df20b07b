package com.google.android.exoplayer2.analytics;

import android.graphics.RectF;

import app.bubble.Renderer;
import app.effect.WeaponRenderer;
import app.game2.WeaponType;
import app.levels.SelectionListener;

/**
 * Stand-in for the shrinker's outline class that the app's build put in ExoPlayer's analytics
 * package (not part of published ExoPlayer): one frame of a survivor weapon's non-explosive shot
 * (BoardController.playDestroyEffect). Frame index of count moves the weapon from its origin towards the
 * target (WeaponRenderer.computeRect) and draws the weapon and its fire there; an arrow's sprite
 * is drawn by drawFire with its bow.
 */
public final class m_2 implements SelectionListener {
    public final WeaponRenderer owner;
    public final int count;
    public final int index;

    public m_2(WeaponRenderer owner, int count, int index) {
        this.owner = owner;
        this.count = count;
        this.index = index;
    }

    @Override
    public void onItemChanged(Renderer renderer, boolean skipped) {
        if (skipped) {
            return;
        }
        RectF rect = owner.computeRect(index + 1, count, false);
        if (owner.weaponType != WeaponType.ARROW) {
            owner.drawWeapon(renderer, index, rect);
        }
        owner.drawFire(renderer, index, count, rect);
    }
}
