package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The user's coin counts shown in the story promotion dialog (total, available, bonus and premium
 * coins). No parser fills it yet, so each count stays 0 until set.
 */
public class CoinStats extends BaseModel implements Serializable {

    Integer totalCoins = 0;
    Integer availableCoins = 0;
    Integer bonusCoins = 0;
    Integer premiumCoins = 0;

    public final Integer getTotalCoins() { return totalCoins; }
    public final void setTotalCoins(Integer totalCoins) { this.totalCoins = totalCoins; }
    public final Integer getAvailableCoins() { return availableCoins; }
    public final void setAvailableCoins(Integer availableCoins) { this.availableCoins = availableCoins; }
    public final Integer getBonusCoins() { return bonusCoins; }
    public final void setBonusCoins(Integer bonusCoins) { this.bonusCoins = bonusCoins; }
    public final Integer getPremiumCoins() { return premiumCoins; }
    public final void setPremiumCoins(Integer premiumCoins) { this.premiumCoins = premiumCoins; }
}
