package app.live;

import com.mobile.eris.model.UserProfile2;

/**
 * One round of the gift roulette (R.TrialDialog), as TrialDialog.parseState reads it from the
 * r_* tags and uploadState writes it back: the trials (currentTrial of trialCount), the wheel's
 * last and new angle (degreeOld, degree), the four expected numbers with their hits (success1-4),
 * coins and gifts, the hit total (successCount), failed and the stage.
 */
public final class SpinState {
    public Integer trialCount;
    public Integer currentTrial;
    public Integer degree;
    public Integer degreeOld;
    public Integer expected1;
    public Integer expected2;
    public Integer expected3;
    public Integer expected4;
    public boolean failed;
    public Integer success1;
    public Integer success2;
    public Integer success3;
    public Integer success4;
    public Integer coins1;
    public Integer coins2;
    public Integer coins3;
    public Integer coins4;
    public Integer successCount;
    public String giftUrl1;
    public String giftUrl2;
    public String giftUrl3;
    public String giftUrl4;
    public UserProfile2 gift1;
    public UserProfile2 gift2;
    public UserProfile2 gift3;
    public UserProfile2 gift4;
    public String stage;
}
