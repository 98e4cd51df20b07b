/*
 * Backs the profile and account editing screens: it turns comma-separated selections into option
 * lists and labels, reads coin and diamond balances from AppSession.instance.currentUser, and
 * sends numbered requests through the loader held in MainActivity.appState. Each request code
 * passed to ImageLoader.execute is also handled by onPreExecute, which builds that code's endpoint
 * URL, and by onPostExecute, which writes the result back into the session user and refreshes the
 * affected screens. The methods that start a conversion or earnings request first store the
 * calling ProfileEditFragment in updateUserAccountFragment, so that onPostExecute can refresh it
 * when the response arrives. Most callers reach this class through the static instance returned by
 * getInstance.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ChatUpdateRunnable;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.Article;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.LimitSettings;
import com.mobile.eris.model.PeriodRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ContactDetails;
import com.mobile.eris.model.ScheduledItem;
import com.mobile.eris.model.NodeRecord;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.dialogs.DialogButtonListener;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserFragment extends Fragment implements ResultListener {

    /**
     * Update categories sent as the first request parameter of request 12. updateUserObject picks
     * which model to change from this value, and onPostExecute compares it against payload item 0.
     */
    protected static final String UPDATE_TYPE_SETTING = "setting";
    protected static final String UPDATE_TYPE_PERSON = "person";
    protected static final String UPDATE_TYPE_ACCOUNT = "account";
    protected static final String UPDATE_TYPE_PERSON_OPTION = "personOption";
    AlertDialog.Builder editPopup;

    /**
     * Built once, when the class is loaded. The instance field initializers below run at that
     * moment, so the activity references they capture date from the first use of the class.
     */
    static UpdateUserFragment instance = new UpdateUserFragment();
    /**
     * Written by the conversion and earnings methods just before they send a request. For requests
     * 113 and 108 a null value only skips the refresh. For requests 92 and 96 a null value means
     * the response is not applied at all.
     */
    ProfileEditFragment updateUserAccountFragment = null;

    /**
     * Looked up once, when this instance is constructed. getUpdateUserActivity returns this
     * captured value and does not look the activity up again.
     */
    UpdateUserActivity updateUserActivity = (UpdateUserActivity) ActivityTracker.findActivity(UpdateUserActivity.class);
    /**
     * Read from TaskHandler when the instance is constructed. The request methods dereference it
     * before using the loader.
     */
    MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;

    public UpdateUserFragment() {

    }

    /**
     * Returns the first child of the current user's handler node whose title is "TS" and whose
     * description is "A". It returns null when the node is null, when its child list is null, or
     * when no child matches.
     */
    public ScheduledItem getBoostProfileCoinUsage() {

        NodeRecord treeNode = AppSession.instance.currentUser.getHandler();

        if (treeNode == null || treeNode.getChildren() == null) {
            return null;
        }
        ScheduledItem boostProfileCoinUsage = null;
        List<ScheduledItem> periodRecords = treeNode.getChildren();
        for (ScheduledItem obj : periodRecords) {

            // Calling equals on the literals, not on the fields, means a child with a null title
            // or description is skipped instead of throwing.
            if ("TS".equals(obj.getTitle()) && "A".equals(obj.getDescription())) {
                boostProfileCoinUsage = obj;
                break;
            }
        }

        return boostProfileCoinUsage;
    }

    /**
     * Only the exact body "true" counts as true, so a missing key gives false.
     * checkForNotification treats a missing key the other way, as true.
     */
    public boolean hasTrueValue(List<Article> headers, String key) {

        String val = getUserSettingValue(headers, key);
        return "true".equals(val);
    }

    /**
     * Sends request 53, which onPreExecute maps to the delete endpoint. When the response arrives,
     * onPostExecute finishes any tracked live broadcast activity.
     */
    public void deleteAccount() {
        try {
            // If mainActivity is null, this call throws. The catch below logs the error and no
            // request is sent.
            mainActivity.getClass();
            ((ImageLoader) MainActivity.appState.loader).execute(this, 53, true);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * The fragment must be stored before the request goes out, because the handler for request 92
     * in onPostExecute does nothing while updateUserAccountFragment is null.
     */
    public void convertDiamondsToCash(ProfileEditFragment updateUserAccountFragment) {

        try {
            this.updateUserAccountFragment = updateUserAccountFragment;
            mainActivity.getClass();
            ((ImageLoader) MainActivity.appState.loader).execute(this, 92, true);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * vipDays becomes request parameter 0. onPreExecute appends it to the URL exactly as given,
     * without URL encoding.
     */
    public void convertDiamondsToVip(ProfileEditFragment updateUserAccountFragment, String vipDays) {

        try {
            this.updateUserAccountFragment = updateUserAccountFragment;
            mainActivity.getClass();
            ((ImageLoader) MainActivity.appState.loader).execute(this, 96, true, vipDays);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }


    /**
     * coins is appended to the URL without encoding. On success, onPostExecute parses that same
     * string as an integer and adds it to the diamond balance.
     */
    public void convertCoinsToDiamonds(ProfileEditFragment updateUserAccountFragment, String coins) {

        try {
            this.updateUserAccountFragment = updateUserAccountFragment;
            mainActivity.getClass();
            ((ImageLoader) MainActivity.appState.loader).execute(this, 113, true, coins);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * The request is only sent while the session is a guest. Handling request 108 sets isGuest to
     * false, so a later call sends nothing.
     */
    public void updateUserEarnings(ProfileEditFragment updateUserAccountFragment) {
        try {
            if (AppSession.instance.isGuest) {
                this.updateUserAccountFragment = updateUserAccountFragment;
                mainActivity.getClass();
                ((ImageLoader) MainActivity.appState.loader).execute(this, 108, true);
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * The toast and request 106 happen only when a top activity is found. The response then
     * overwrites the current user's account info and calls refreshUser.
     */
    public void loadUserAccountAfterPuchaseByOtherProfile(String message) {
        try {
            BaseActivity currActivity = ActivityTracker.getTopActivity();
            if (currActivity != null) {
                currActivity.showToast(message);
                ((MainActivity) TaskHandler.getInstance().context).getClass();
                ((ImageLoader) MainActivity.appState.loader).execute(this, 106, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns everything after the first underscore. For example, "setting_SCRN_C" gives "SCRN_C".
     * When there is no underscore, indexOf returns -1 and the whole string comes back.
     */
    public String geyKeyFromType(String type) {
        int index = type.indexOf("_");
        String key = type.substring(index + 1);
        return key;
    }

    /**
     * Converts val according to a type name. For example, ("Integer", "170") gives 170. An empty
     * val gives null, and an unrecognised type name returns val unchanged. Bad numbers throw
     * NumberFormatException, and DateUtils.parseDate can throw ParseException.
     */
    private Object getObjFromMethod(String type, String val) throws ParseException {
        if (!AppUtils.isEmpty(val)) {
            if (type.equals("Integer")) {
                return Integer.parseInt(val);
            } else if (type.equals("Long")) {
                return Long.parseLong(val);
            } else if (type.equals("Double")) {
                return Double.parseDouble(val);
            } else if (type.equals("Timestamp")) {
                java.util.Date date = DateUtils.parseDate(val);
                Timestamp timestamp = new Timestamp(date.getTime());
                return timestamp;
            } else {
                return val;
            }
        }
        return null;
    }

    /**
     * Returns the first declared method with that name, or null if there is none. Inherited
     * methods are not searched. getDeclaredMethods has no guaranteed order, so with overloads it
     * is not fixed which one is returned.
     */
    private Method getMethod(Class clazz, String methodName) {
        Method method = null;
        Method[] methods = clazz.getDeclaredMethods();
        for (Method met : methods) {
            if (met.getName().equals(methodName)) {
                method = met;
                break;
            }
        }
        return method;
    }

    /**
     * Keys are matched ignoring case, which is why updateUserObject's rename of "currCity" to
     * "City" still reaches setCity. value is cast to String, so any other type throws. That
     * exception, like every exception here, is logged, and saveUserConfig is then skipped.
     */
    private void setPersonModelData(Order person, String key, Object value) {
        try {
            String strValue = (String) value;
            if ("name".equalsIgnoreCase(key)) {
                person.setName(strValue);
            } else if ("sex".equalsIgnoreCase(key)) {
                person.setSex(strValue);
            } else if ("sexLongName".equalsIgnoreCase(key)) {
                person.setSexLongName(strValue);
            } else if ("email".equalsIgnoreCase(key)) {
                person.setEmail(strValue);
            } else if ("username".equalsIgnoreCase(key)) {
                person.setUsername(strValue);
            } else if ("password".equalsIgnoreCase(key)) {
                person.setPassword(strValue);
            } else if ("lang".equalsIgnoreCase(key)) {
                person.setLang(strValue);
            } else if ("birthDate".equalsIgnoreCase(key)) {
                // An empty birth date stores null. A date that cannot be parsed throws
                // ParseException, which skips saving the config.
                person.setBirthDate((Timestamp) getObjFromMethod("Timestamp", strValue));
            } else if ("profession".equalsIgnoreCase(key)) {
                person.setProfession(strValue);
            } else if ("aboutMe".equalsIgnoreCase(key)) {
                person.setAboutMe(strValue);
            } else if ("aboutOpponent".equalsIgnoreCase(key)) {
                person.setAboutOpponent(strValue);
            } else if ("height".equalsIgnoreCase(key)) {
                // For example, a height of "abc" throws NumberFormatException, so the person keeps
                // its old height and nothing is saved. An empty height stores null.
                person.setHeight((Integer) getObjFromMethod("Integer", strValue));
            } else if ("weight".equalsIgnoreCase(key)) {
                person.setWeight((Integer) getObjFromMethod("Integer", strValue));
            } else if ("interests".equalsIgnoreCase(key)) {
                person.setInterests(strValue);
            } else if ("activities".equalsIgnoreCase(key)) {
                person.setActivities(strValue);
            } else if ("music".equalsIgnoreCase(key)) {
                person.setMusic(strValue);
            } else if ("tvShows".equalsIgnoreCase(key)) {
                person.setTvShows(strValue);
            } else if ("movies".equalsIgnoreCase(key)) {
                person.setMovies(strValue);
            } else if ("books".equalsIgnoreCase(key)) {
                person.setBooks(strValue);
            } else if ("city".equalsIgnoreCase(key)) {
                person.setCity(strValue);
            } else if ("country".equalsIgnoreCase(key)) {
                person.setCountry(strValue);
            } else if ("countryCode".equalsIgnoreCase(key)) {
                person.setCountryCode(strValue);
            } else if ("region".equalsIgnoreCase(key)) {
                person.setRegion(strValue);
            } else if ("profileHeader".equalsIgnoreCase(key)) {
                person.setProfileHeader(strValue);
            }
            // Runs after every branch, including a key that matched nothing, so an unknown key
            // still saves the unchanged person.
            SyncManager.getInstance().saveUserConfig(person, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Like setPersonModelData, keys are matched ignoring case. Unlike it, nothing is saved here,
     * and an unknown key changes nothing.
     */
    private void setPersonSelectModelData(ContactDetails options, String key, String value) {
        if ("languageType".equalsIgnoreCase(key)) {
            options.setLanguageType(value);
        } else if ("annualIncomeType".equalsIgnoreCase(key)) {
            options.setAnnualIncomeType(value);
        } else if ("appearanceType".equalsIgnoreCase(key)) {
            options.setAppearanceType(value);
        } else if ("bestFeatureType".equalsIgnoreCase(key)) {
            options.setBestFeatureType(value);
        } else if ("bodyArtType".equalsIgnoreCase(key)) {
            options.setBodyArtType(value);
        } else if ("bodyType".equalsIgnoreCase(key)) {
            options.setBodyType(value);
        } else if ("educationType".equalsIgnoreCase(key)) {
            options.setEducationType(value);
        } else if ("ethnicityType".equalsIgnoreCase(key)) {
            options.setEthnicityType(value);
        } else if ("eyeColorType".equalsIgnoreCase(key)) {
            options.setEyeColorType(value);
        } else if ("eyeWearType".equalsIgnoreCase(key)) {
            options.setEyeWearType(value);
        } else if ("hairColorType".equalsIgnoreCase(key)) {
            options.setHairColorType(value);
        } else if ("relationshipType".equalsIgnoreCase(key)) {
            options.setRelationshipType(value);
        } else if ("orientationType".equalsIgnoreCase(key)) {
            options.setOrientationType(value);
        } else if ("religionType".equalsIgnoreCase(key)) {
            options.setReligionType(value);
        } else if ("relocationType".equalsIgnoreCase(key)) {
            options.setRelocationType(value);
        } else if ("seekingRelationshipType".equalsIgnoreCase(key)) {
            options.setSeekingRelationshipType(value);
        } else if ("starSignType".equalsIgnoreCase(key)) {
            options.setStarSignType(value);
        } else if ("smokingType".equalsIgnoreCase(key)) {
            options.setSmokingType(value);
        } else if ("drinkingType".equalsIgnoreCase(key)) {
            options.setDrinkingType(value);
        } else if ("occupationType".equalsIgnoreCase(key)) {
            options.setOccupationType(value);
        } else if ("livingType".equalsIgnoreCase(key)) {
            options.setLivingType(value);
        }
    }

    /**
     * Reads the sort order of the current user's handler node as the coin count. It returns 0 when
     * the node or the value is missing, and also when an exception is caught and logged.
     */
    public int getCoinAmount() {

        int coins = 0;
        try {
            NodeRecord treeNode = AppSession.instance.currentUser.getHandler();

            if (treeNode != null && treeNode.getSortOrder() != null) {
                coins = treeNode.getSortOrder();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

        return coins;
    }

    /**
     * Same lookup as getCoinAmount, but it reads the listener record, which holds the diamond
     * balance. It returns 0 when the record or its value is missing.
     */
    public int getDiamondAmountInt() {

        int diamonds = 0;
        try {
            PeriodRecord diamondAccount = AppSession.instance.currentUser.getListener();

            if (diamondAccount != null && diamondAccount.getSortOrder() != null) {
                diamonds = diamondAccount.getSortOrder();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

        return diamonds;
    }

    /**
     * The fallback is the literal "0", not a value passed through AppUtils.formatNumber. When
     * there is a balance, it is formatted.
     */
    public String getDiamondAmount() {

        String diamonds = "0";
        try {
            PeriodRecord diamondAccount = AppSession.instance.currentUser.getListener();

            if (diamondAccount != null && diamondAccount.getSortOrder() != null) {
                diamonds = AppUtils.formatNumber(diamondAccount.getSortOrder());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

        return diamonds;
    }


    /**
     * Wraps getCoinAmount, so a missing coin account is shown as the formatted value of 0.
     */
    public String getFormattedCoinAmount() {
        return AppUtils.formatNumber(getCoinAmount());
    }

    public String getFormattedDiamondAmount() {
        return AppUtils.formatNumber(getDiamondAmountInt());
    }

    public String getFormattedAmount(int amount) {
        return AppUtils.formatNumber(amount);
    }

    public String getFormattedFreeCoins(Integer freeCoins) {
        return AppUtils.formatNumber(freeCoins);
    }

    /**
     * Joins the names of the selected items with commas and skips the "-1" placeholder. For
     * example, selected items "a", "-1" and "b" give "a,b". When nothing usable is selected the
     * result is null. An exception, for example a null list, is logged and also gives null.
     */
    public String getValueFromKeyList(List<EntryItem> keyList) {

        try {
            StringBuffer stb = new StringBuffer();
            for (EntryItem item : keyList) {
                if (item.isSelected()) {
                    if (!"-1".equals(item.getName())) {
                        stb.append(item.getName()).append(",");
                    }
                }
            }
            // trim does not remove the trailing comma; the substring below drops that last
            // character.
            String value = stb.toString().trim();
            if (value.length() > 0) {
                value = value.substring(0, value.length() - 1);
            } else {
                value = null;
            }
            return value;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return null;
    }

    /**
     * Returns the first selected item. It returns null for a null or empty list, and when nothing
     * is selected.
     */
    public EntryItem getSelectedOption(List<EntryItem> keyList) {
        EntryItem selItem = null;
        if (keyList != null && keyList.size() > 0) {
            for (EntryItem item : keyList) {
                if (item.isSelected()) {
                    selItem = item;
                    break;
                }
            }
        }
        return selItem;
    }

    /**
     * Builds new EntryItem copies with the same name, value, description and index, so the
     * caller's options are not changed. A copy is marked selected when its name equals a trimmed
     * token of selectedValues. For example, "a, b" selects the items named a and b. A null options
     * list is returned as it is, and an exception gives null.
     */
    public List<EntryItem> createSelection(List<EntryItem> optionsList, String selectedValues) {

        if (optionsList != null) {
            try {
                ArrayList<EntryItem> keyList = new ArrayList<EntryItem>();

                String[] selectedValArr = null;

                if (!AppUtils.isEmpty(selectedValues)) {
                    selectedValArr = selectedValues.split(",");
                }

                for (EntryItem item : optionsList) {
                    EntryItem newItem = new EntryItem(0);
                    newItem.setName(item.getName());
                    newItem.setValue(item.getValue());
                    newItem.setDescription(item.getDescription());
                    newItem.setIndex(item.getIndex());

                    if (selectedValArr != null) {
                        for (String itemVal : selectedValArr) {
                            if (itemVal != null && itemVal.trim().equals(newItem.getName())) {
                                newItem.setSelected(true);
                                break;
                            }
                        }
                    } else {
                        newItem.setSelected(false);
                    }

                    keyList.add(newItem);
                }

                return keyList;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else {
            return optionsList;
        }

        return null;
    }

    /**
     * Joins the descriptions of the selected items with ", ". For example, "Red, Blue, " is
     * trimmed to "Red, Blue,", and the substring then gives "Red, Blue". Returns null when nothing
     * is selected. A null list throws NullPointerException, which is not caught here.
     */
    public String getLabelFromKeyList(List<EntryItem> keyList) {
        StringBuffer stb = new StringBuffer();
        for (EntryItem item : keyList) {
            if (item.isSelected()) {
                if (!"-1".equals(item.getName()))
                    stb.append(item.getDescription()).append(", ");
            }
        }
        String value = stb.toString().trim();
        if (value.length() > 0) {
            value = value.substring(0, value.length() - 1);
        } else {
            value = null;
        }
        return value;
    }

    /**
     * A token matches an item by its name or by its value. The labels follow the order of keyList,
     * not the order of the tokens, and an item that matches two tokens is listed twice. Empty
     * descriptions and the description "-1" are skipped. Empty selectedValues gives null.
     */
    public String getLabelFromKeyList(List<EntryItem> keyList, String selectedValues) {
        if (!AppUtils.isEmpty(selectedValues)) {
            String[] selectedValArr = selectedValues.split(",");

            StringBuffer stb = new StringBuffer();
            for (EntryItem item : keyList) {

                for (String itemVal : selectedValArr) {
                    if (itemVal != null && (itemVal.trim().equals(item.getName()) || itemVal.trim().equals(item.getValue()))) {
                        if (!AppUtils.isEmpty(item.getDescription())) {
                            if (!"-1".equals(item.getDescription()))
                                stb.append(item.getDescription()).append(", ");
                        }
                    }
                }
            }
            String value = stb.toString().trim();
            if (value.length() > 0) {
                value = value.substring(0, value.length() - 1);
            } else {
                value = null;
            }
            return value;
        }
        return null;
    }

    /**
     * Returns the shared instance. A subclass such as BlockSettingsFragment is its own instance,
     * which is why onPostExecute checks this instanceof BlockSettingsFragment.
     */
    public static UpdateUserFragment getInstance() {
        return instance;
    }

    public UpdateUserActivity getUpdateUserActivity() {
        return updateUserActivity;
    }

  /**
   * The input starts at the full diamond balance, or 0 when there is no diamond account. The
   * watcher is added before setText, so it already sees that first value and fills coinsEarnView
   * in mode 0. The dialog is only shown while the activity is not finishing. Any exception is
   * logged and no dialog appears.
   */
  public void showDiamondConvertToCoinPopup(BaseActivity activity, ProfileEditFragment fragment, LoadCallback loadCallback) {

        try {
            AlertDialog.Builder editPopup = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            View dialogView = activity.getViewFromLayout(R.layout.edit_diamond_conv_popup, null);
            EditText diamondAmountView = dialogView.findViewById(R.id.diamondAmountView);
            TextView coinsEarnView = dialogView.findViewById(R.id.coinsEarnView);
            TextView diamondMessageView = dialogView.findViewById(R.id.diamondMessageView);
            AppSession session = AppSession.instance;
            // The coin settings percent is passed after a literal "%" as the string's format
            // argument. A missing userProfile or missing coin settings throws here, and the catch
            // block logs it.
            diamondMessageView.setText(AppUtils.getString(R.string.diamond_to_coin_message, "%" + session.userProfile.getCoinSettings().getPercent()));

            PeriodRecord diamondAccount = session.currentUser.getListener();
            Integer diamonds = 0;
            if (diamondAccount != null && diamondAccount.getSortOrder() != null) {
                diamonds = diamondAccount.getSortOrder();
            }

            diamondAmountView.addTextChangedListener(new ValueWatcher(diamonds, coinsEarnView, 0));
            diamondAmountView.setText(String.valueOf(diamonds));
            editPopup.setPositiveButton(AppUtils.getString(R.string.set), new DialogButtonListener(coinsEarnView, diamondAccount, fragment, loadCallback, activity));
            editPopup.setNegativeButton(AppUtils.getString(R.string.cancel), new DismissDialogListener(12));

            editPopup.setView(dialogView);
            if (!activity.isFinishing()) {
                editPopup.create().show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The input starts at getCoinAmount(), and a mode 1 ValueWatcher fills diamondsEarnView as the
     * text changes. The confirm listener receives this instance, the earned-amount view and the
     * starting coin count.
     */
    public void showCoinConvertToDiamondPopup(BaseActivity activity, ProfileEditFragment fragment, LoadCallback loadCallback) {

        try {
            AlertDialog.Builder editPopup = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            View dialogView = activity.getViewFromLayout(R.layout.edit_coin_conv_popup, null);
            EditText coinAmountView = dialogView.findViewById(R.id.coinAmountView);
            TextView diamondsEarnView = dialogView.findViewById(R.id.diamondsEarnView);
            TextView coinMessageView = dialogView.findViewById(R.id.coinMessageView);
            coinMessageView.setText(AppUtils.getString(R.string.coin_to_diamond_message, "%0"));

            Integer coins = getInstance().getCoinAmount();
            coinAmountView.addTextChangedListener(new ValueWatcher(coins, diamondsEarnView, 1));
            coinAmountView.setText(String.valueOf(coins));
            // This runs after setText has already fired the watcher, so when the dialog opens the
            // earned view shows the coin count itself, whatever the watcher wrote.
            diamondsEarnView.setText(String.valueOf(coins));

            editPopup.setPositiveButton(AppUtils.getString(R.string.set), new ConvertCoinsClickListener(this, diamondsEarnView, coins, fragment, loadCallback, activity));
            editPopup.setNegativeButton(AppUtils.getString(R.string.cancel), new DismissDialogListener(13));


            editPopup.setView(dialogView);
            if (!activity.isFinishing()) {
                editPopup.create().show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sends request 110 with the field's current text as item 0 and the field itself as item 1.
     * onPreExecute URL-encodes item 0, and onPostExecute colours the field through item 1.
     */
    public void checkUserNameExists(EditText userNameView) {
        try {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.loader;
            imageLoader.execute(this, 110, false, userNameView.getText(), userNameView);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Applies a change the server has confirmed to the in-memory session user. Person and account
     * types go to setPersonModelData. Person options go to the owner's ContactDetails. Settings
     * update or add an Article entry.
     */
    private void updateUserObject(String type, String key, String value, String subGroup) {
        try {
            Order person = AppSession.instance.currentUser;

            // location keys are stored under the generic person field names
            if ("currCity".equals(key)) {
                key = "City";
            } else if ("currCountry".equals(key)) {
                key = "Country";
            }

            if (UPDATE_TYPE_PERSON.equals(type) || UPDATE_TYPE_ACCOUNT.equals(type)) {
                setPersonModelData(person, key, value);
            } else if (UPDATE_TYPE_PERSON_OPTION.equals(type)) {
                // For option updates, the stored value is subGroup, not value.
                setPersonSelectModelData(person.getOwner(), key, subGroup);
            } else if (UpdateUserFragment.UPDATE_TYPE_SETTING.equals(type)) {

                // Every header whose title equals key gets the new body, because the loop does not
                // break. A new Article with the user id as parent is added only when none matched.
                // When the child list is null, a new list is created and the setting is added to
                // it. For example, setting "SHOW_MY_AGE" to "false" with no headers yet creates a
                // single-entry list.
                boolean found = false;
                List<Article> headers = null;
                if (person.getChildren() != null) {
                    headers = person.getChildren();
                    for (Article header : headers) {
                        if (header != null && header.getTitle() != null && header.getTitle().equals(key)) {
                            header.setBody(value);
                            found = true;
                        }
                    }
                } else {
                    person.setChildren(new ArrayList<Article>());
                }

                if (!found) {
                    Article header1 = new Article(0);
                    header1.setTitle(key);
                    header1.setBody(value);
                    header1.setParentId(person.getUserId());
                    person.getChildren().add(header1);
                }
            }

        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * Sends only type, key and value. Without the "updatephoneuser" marker at item 4,
     * onPostExecute skips its direct updateUserObject call, but the setting, location and account
     * branches still react to items 0 and 1.
     */
    public void updateUserDataExternally(String type, String key, String value) {

        try {
            mainActivity.getClass();
            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.loader;
            imageLoader.execute(this, 12, true, type, key, value);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }

    }

    /**
     * Removes the "-1" placeholder from the joined selections. For example, "-1,a,b" and "a,b,-1"
     * both become "a,b". The parameter order puts type, key, value, subGroup, the marker and the
     * view at item positions 0 to 5, which are the positions onPostExecute reads back.
     */
    public void updateUserData(View view, String type, String key, String value, String subGroup) {
        try {
            if (value != null) {
                value = value.replaceAll("-1,", "");
                value = value.replaceAll(",-1$", "");
            }

            mainActivity.getClass();
            ImageLoader imageLoader = (ImageLoader) MainActivity.appState.loader;
            imageLoader.execute(this, 12, true, type, key, value, subGroup, "updatephoneuser", view);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }

    }

    /**
     * True when the setting is missing or its body is exactly "0".
     */
    public boolean nullOrZero(List<Article> headers, String key) {

        String val = getUserSettingValue(headers, key);
        return (val == null || "0".equals(val));

    }

    /**
     * A missing setting counts as enabled; otherwise only "true" does.
     */
    public boolean checkForNotification(List<Article> headers, String key) {
        String val = getUserSettingValue(headers, key);
        return (val == null || "true".equals(val));
    }

    /**
     * Returns the body of the first setting whose title equals key, which may itself be null. It
     * returns null when the list is null or empty, or when no title matches.
     */
    public String getUserSettingValue(List<Article> settings, String key) {

        if (settings != null && settings.size() > 0) {
            for (Article header : settings) {
                if (header != null && header.getTitle() != null && header.getTitle().equals(key)) {
                    return header.getBody();
                }
            }
        }
        return null;
    }


    /**
     * The superclass writes its state first, and clear() then removes all of it, so this fragment
     * keeps nothing in the saved bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        try {
            super.onSaveInstanceState(outState);
            if (outState != null) {
                outState.clear();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Turns each request code into its URL. Codes 12, 113, 96 and 110 start with the endpoint
     * resource and a query prefix passed to StringFormatter.appendFormatted, then append their
     * parameters. Codes 53, 92, 106 and 108 use the endpoint string alone. Any other code gives
     * null.
     */
    @Override
    public String onPreExecute(MainActivity activity, int requestType, Object... params) {


        String url = null;

        if (requestType == 12) {
            StringBuilder strB = new StringBuilder();
            StringFormatter.appendFormatted(R.string.end_point_update_account, new Object[0], strB, "?accountId=");
            // Only items 0 to 2 are placed in the URL, each one encoded. subGroup, the marker and
            // the view are not sent to the server; onPostExecute reads them back from the payload
            // items.
            strB.append(AppSession.instance.currentUser.getUserId()).append("&type=").append(encodeParam(params[0])).append("&key=").append(encodeParam(params[1])).append("&value=").append(encodeParam(params[2]));

            return strB.toString();

        } else if (requestType == 53) {
            url = AppUtils.getString(R.string.end_point_delete_account);

        } else if (requestType == 113) {
            StringBuilder strB = new StringBuilder();
            StringFormatter.appendFormatted(R.string.end_point_exchange_coins, new Object[0], strB, "?amount=");
            strB.append(params[0]);

            return strB.toString();

        } else if (requestType == 92) {
            url = AppUtils.getString(R.string.end_point_exchange_diamonds);

        } else if (requestType == 96) {
            StringBuilder strB = new StringBuilder();
            StringFormatter.appendFormatted(R.string.end_point_upgrade_vip, new Object[0], strB, "?vipDays=");
            strB.append(params[0]);

            return strB.toString();

        } else if (requestType == 106) {
            url = AppUtils.getString(R.string.end_point_account);

        } else if (requestType == 108) {
            url = AppUtils.getString(R.string.end_point_guest_earnings);
        } else if (requestType == 110) {
            StringBuilder strB = new StringBuilder();
            StringFormatter.appendFormatted(R.string.end_point_user_name_exists, new Object[0], strB, "?username=");
            strB.append(encodeParam(params[0]));

            return strB.toString();

        } else {
            url = null;
        }

        return url;

    }

    /**
     * String.valueOf turns null into the text "null" before encoding. For example, "a b&c" encodes
     * to "a+b%26c". UTF-8 is always available on Java, so in practice the fallback branch is not
     * taken.
     */
    private static String encodeParam(Object param) {
        try {
            return URLEncoder.encode(String.valueOf(param), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(param);
        }
    }

    /**
     * Applies each response according to its request code. Several branches read the "data" field
     * of the extras and replace parts of the session user before refreshing screens.
     */
    @Override
    public void onPostExecute(MainActivity activity, int requestType, ItemPayload payload) throws JSONException {

        // Updates are applied only when the payload is enabled. Otherwise, only a count of 1012 is
        // acted on, by rebuilding the settings views when this instance is a
        // BlockSettingsFragment.
        if (requestType == 12) {

            if (payload.isEnabled()) {


                // The marker at item 4 marks a call from updateUserData; calls from
                // updateUserDataExternally do not have it.
                if (payload.getItems() != null && payload.getItems().length > 4
                        && "updatephoneuser".equals(payload.getItems()[4])) {
                    updateUserObject((String) payload.getItems()[0],
                            (String) payload.getItems()[1], (String) payload.getItems()[2], (String) payload.getItems()[3]);
                }

                // The data string needs at least four fields, and six once a fifth is present. For
                // example, "XX|R|C|100|1.5|2.5" stores country code XX, region R, city C,
                // timestamp 100 and coordinates 1.5, 2.5. With only four fields, latitude and
                // longitude stay at 0.
                if (payload.getItems() != null && payload.getItems().length > 1 && UpdateUserFragment.UPDATE_TYPE_PERSON.equals(payload.getItems()[0])
                        && "location".equals(payload.getItems()[1])) {

                    JSONObject json = payload.getExtras();
                    if (!json.isNull("data")) {

                        // countryCode|region|city|long value[|latitude|longitude]
                        String value = json.getString("data");
                        String[] tokens = value.split("\\|");
                        String countryCode = tokens[0];
                        String region = tokens[1];
                        String city = tokens[2];
                        Long timestamp = Long.parseLong(tokens[3]);

                        Double latitude = 0d;
                        Double longitude = 0d;

                        if (tokens.length > 4) {
                            latitude = Double.parseDouble(tokens[4]);
                            longitude = Double.parseDouble(tokens[5]);
                        }

                        AppSession session = AppSession.instance;
                        session.currentUser.setCountryCode(countryCode);
                        session.currentUser.setRegion(region);
                        // The city is stored through setMessage.
                        session.currentUser.setMessage(city);
                        session.currentUser.setLocationTimestamp(timestamp);
                        session.currentUser.setLatitude(latitude);
                        session.currentUser.setLongitude(longitude);
                    }
                } else if (payload.getItems() != null && payload.getItems().length > 1 && UpdateUserFragment.UPDATE_TYPE_SETTING.equals(payload.getItems()[0])
                        && "SCRN_C".equals(payload.getItems()[1])) {
                    ChatActivity chatActivity = (ChatActivity) ActivityTracker.findActivity(ChatActivity.class);

                    if (chatActivity != null && chatActivity.contact != null) {

                        boolean secured = !Boolean.valueOf(String.valueOf(payload.getItems()[2]));
                        ((MainActivity) TaskHandler.getInstance().context).getWebSocket().send(chatActivity.contact.getUserId(),
                                "<csecured>" + secured + "</csecured>", String.valueOf(181), null,
                                null, null, 180);
                        Boolean secureScreen = true;
                        chatActivity.hasPendingUpdate = secured;
                        chatActivity.runOnUiThread(new ChatUpdateRunnable(chatActivity, secureScreen, secured, true));
                    }
                }

                // This chain is separate from the location and SCRN_C chain above, so both checks
                // run for every settings response. For example, sending "false" for SHOW_MY_AGE
                // stores true through setPinned.
                if (payload.getItems() != null && payload.getItems().length > 1 && UpdateUserFragment.UPDATE_TYPE_SETTING.equals(payload.getItems()[0])
                        && "SHOW_MY_AGE".equals(payload.getItems()[1])) {

                    boolean ageEnabled = !Boolean.valueOf(String.valueOf(payload.getItems()[2]));
                    AppSession session = AppSession.instance;

                    session.currentUser.setPinned(ageEnabled);
                } else if (payload.getItems() != null && payload.getItems().length > 1 && UpdateUserFragment.UPDATE_TYPE_SETTING.equals(payload.getItems()[0])
                        && "SHOW_FOLL_LIST".equals(payload.getItems()[1])) {

                    boolean listEnabled = !Boolean.valueOf(String.valueOf(payload.getItems()[2]));
                    AppSession session = AppSession.instance;

                    if (session.currentUser.getHost() == null) {
                        session.currentUser.setHost(new LimitSettings(0));
                    }

                    session.currentUser.getHost().setActive(listEnabled);
                }

                // Each key in the data object is applied to the session user as an account update.
                // Keys are iterated in TreeMap order, so they are applied alphabetically. The same
                // subGroup and view are used for every key, so the TextWithLabel ends up showing
                // the value of the last key in sorted order.
                if (payload.getItems() != null && payload.getItems().length > 1 && UpdateUserFragment.UPDATE_TYPE_ACCOUNT.equals(payload.getItems()[0])) {

                    JSONObject json = payload.getExtras();
                    String subGroup = null;
                    String key = "data";
                    TreeMap<String, String> userMap = null;

                    if (!json.isNull(key)) {
                        Object outObj = json.get(key);
                        if (outObj instanceof JSONObject) {
                            userMap = new TreeMap<String, String>();
                            JSONObject userObj = (JSONObject) outObj;
                            Iterator<String> iter = userObj.keys();
                            while (iter.hasNext()) {
                                String newKey = iter.next();
                                userMap.put(newKey, userObj.getString(newKey));
                            }
                        }
                    }

                    if (userMap != null && userMap.size() > 0) {
                        for (String userKey : userMap.keySet()) {
                            View view = null;
                            // Only calls that passed six items, as updateUserData does, supply a
                            // subGroup and a view.
                            if (payload.getItems().length > 5) {
                                subGroup = (String) payload.getItems()[3];
                                view = (View) payload.getItems()[5];
                            }

                            String value = userMap.get(userKey);
                            updateUserObject((String) payload.getItems()[0], userKey, value, subGroup);

                            if (view != null && view instanceof TextWithLabel) {
                                ((TextWithLabel) view).setValues(subGroup, value);
                            }
                        }
                    }

                    // refreshUser runs only when the edited key was "name".
                    if ("name".equals(payload.getItems()[1])) {
                        activity.refreshUser();
                    }
                }
            } else {
                // The null check comes first, because comparing with 1012 unboxes the count.
                if (payload.getCount() != null && 1012 == payload.getCount()) {
                    if (this instanceof BlockSettingsFragment) {
                        ((BlockSettingsFragment) this).setupSettingsViews();
                    }
                }
            }
        } else if (requestType == 53) {
            // Runs without looking at the payload.
            LiveVideoBroadcastActivity liveVideoActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
            if (liveVideoActivity != null) {
                liveVideoActivity.finish();
            }

        } else if (requestType == 113) {

            // Parses item 0, the coins string given to convertCoinsToDiamonds, and adds it to the
            // diamond balance. A missing diamond account or value starts from 0. For example, a
            // balance of 50 and "20" gives 70. The coin account is then replaced with the one
            // parsed from the response data.
            if (payload != null && payload.isEnabled()) {

                String amount = String.valueOf(payload.getItems()[0]);
                int diamonds = Integer.parseInt(amount);
                AppSession session = AppSession.instance;

                if (session.currentUser.getListener() == null) {
                    session.currentUser.setListener(new PeriodRecord(0));
                }

                if (session.currentUser.getListener().getSortOrder() == null) {
                    session.currentUser.getListener().setSortOrder(0);
                }

                session.currentUser.getListener().setSortOrder(session.currentUser.getListener().getSortOrder() + diamonds);
                JSONObject coinObj = payload.getExtras();

                session.currentUser.setHandler(app.json.AppUtils.parseCoinAccount((JSONObject) coinObj.get("data")));

                if (this.updateUserAccountFragment != null) {
                    this.updateUserAccountFragment.refreshView();
                }

                // A tracked live broadcast room receives the new diamond total and then refreshes
                // its balance display.
                LiveVideoBroadcastActivity liveVideoActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
                if (liveVideoActivity != null) {
                    liveVideoActivity.screen.room.setDiamonds(session.currentUser.getListener().getSortOrder());
                    liveVideoActivity.screen.refreshBalance();
                }

            }
        } else if (requestType == 92) {
            // The diamond account is replaced with the one parsed from the response; nothing is
            // added to the old balance.
            if (payload != null && payload.isEnabled() && this.updateUserAccountFragment != null) {

                PeriodRecord diamondAccount = app.json.AppUtils.parseDiamondAccount((JSONObject) payload.getExtras().get("data"));
                AppSession.instance.currentUser.setListener(diamondAccount);

                this.updateUserAccountFragment.refreshView();
            }
        } else if (requestType == 96) {

            // Same replacement as request 92, followed by refreshUser, because the VIP state is
            // part of the user shown there.
            if (payload != null && payload.isEnabled() && this.updateUserAccountFragment != null) {
                PeriodRecord diamondAccount = app.json.AppUtils.parseDiamondAccount((JSONObject) payload.getExtras().get("data"));
                AppSession.instance.currentUser.setListener(diamondAccount);
                this.updateUserAccountFragment.refreshView();
                activity.refreshUser();
            }
        } else if (requestType == 106) {

            // Writes the account data directly onto the current user, then refreshes the user
            // display.
            if (payload != null && payload.isEnabled()) {
                app.json.AppUtils.applyAccountInfo(AppSession.instance.currentUser, (JSONObject) payload.getExtras().get("data"));

                activity.refreshUser();
            }
        } else if (requestType == 108) {

            // The response is parsed into a temporary Order, and only its handler and listener are
            // copied over. The rest of the current user is untouched, and the session stops being
            // a guest.
            if (payload != null && payload.isEnabled()) {
                Order person = new Order();

                app.json.AppUtils.applyAccountInfo(person, (JSONObject) payload.getExtras().get("data"));
                AppSession session = AppSession.instance;
                session.currentUser.setHandler(person.getHandler());
                session.currentUser.setListener(person.getListener());
                session.isGuest = false;

                if (this.updateUserAccountFragment != null) {
                    this.updateUserAccountFragment.refreshView();
                }
            }
        } else if (requestType == 110) {
            // Only the answer "true" is acted on. It colours the field with cityColor, sets its
            // tag to "false" and, when UpdateUserActivity is tracked, shows a toast naming the
            // username from item 0. Any other answer leaves the field's colour and tag as they
            // were.
            if (payload != null && payload.isEnabled()) {
                String exists = payload.getExtras().getString("data");
                if ("true".equals(exists)) {
                    EditText userNameView = (EditText) payload.getItems()[1];
                    userNameView.setTextColor(userNameView.getResources().getColor(R.color.cityColor));
                    userNameView.setTag("false");
                    UpdateUserActivity currUpdateActivity = (UpdateUserActivity) ActivityTracker.findActivity(UpdateUserActivity.class);
                    if (currUpdateActivity != null) {
                        currUpdateActivity.showToast(AppUtils.getString(R.string.user_name_exists, String.valueOf(payload.getItems()[0])));
                    }
                }
            }
        }
    }


}
