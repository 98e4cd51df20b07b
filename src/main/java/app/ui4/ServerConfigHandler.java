/*
 * Fetches the server configuration for request code 14 and ignores every other code. onPreExecute
 * builds the request URL from the device, session and store-availability values. onPostExecute
 * turns the reply's "data" object into a new AppSettings. It puts that settings object into the
 * host LoginManager and into AppSession, caches it, marks the login manager pending and refreshes
 * the activity session. The shared INSTANCE carries the loading flag, which onPostExecute always
 * clears once it has handled a code-14 reply.
 */
package app.ui4;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.gifts.PurchaseCallback;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.ui.StickerManager;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.AddressInfo;
import com.mobile.eris.model.AppSettings;
import com.mobile.eris.model.Flags;
import com.mobile.eris.model.ItemPage;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Label;
import com.mobile.eris.model.LabelSet;
import com.mobile.eris.model.LevelInfo;
import com.mobile.eris.model.Option2;
import com.mobile.eris.model.Preferences;
import com.mobile.eris.model.Progress;
import com.mobile.eris.model.SearchSettings;
import com.mobile.eris.model.TextItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigHandler implements ResultListener {
   /**
    * Single shared listener, so its loading flag is shared by every caller that uses it.
    */
   public static final ServerConfigHandler INSTANCE = new ServerConfigHandler();
   /**
    * onPostExecute clears this in its finally block after every code-14 reply, whether parsing
    * succeeded or threw.
    */
   public boolean loading = false;
   public Long lastLoadTime = null;

   /**
    * Returns the request URL for code 14. Any other code gets null.
    */
   @Override
   public final String onPreExecute(MainActivity activity, int requestCode, Object... params) {
      String result;
      if (requestCode == 14) {
         StringBuilder url = new StringBuilder();
         // The base address comes from a string resource. Fixed query parameters follow it in this
         // order: sha1, aindata, installer, gPlayServices and hmsAvailable.
         url.append(AppUtils.getString(2131953137));
         url.append("?sha1=");
         url.append(ApplicationExt.getInstance().getApkDeviceId());
         url.append("&aindata=");
         url.append(ApplicationExt.getInstance().getSessionKey());
         url.append("&");
         url.append("installer=");
         url.append(DeviceInfo2.instance.getInstallerPackage());
         url.append("&gPlayServices=");
         // The availability checks are appended as the text "true" or "false".
         url.append(DeviceInfo2.isGooglePlayAvailable());
         url.append("&");
         url.append("hmsAvailable=");
         url.append(DeviceInfo2.isHuaweiAvailable());
         result = url.toString();
      } else {
         result = null;
      }

      return result;
   }

   /**
    * Parses the configuration reply and installs it app-wide. Only code 14 is handled, and for any
    * other code the method does nothing, not even resetting loading.
    */
   @Override
   public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload payload) throws JSONException {
      if (requestCode == 14) {
         try {
         // A disabled payload, or one without extras, changes nothing apart from clearing loading.
         if (payload.isEnabled() && payload.getExtras() != null) {
            // The settings in place before this reply are captured now, because AppSession is
            // overwritten below. The sticker check at the end depends on this earlier value.
            AppSettings previousSettings = AppSession.instance.userProfile;
            // The activity host is cast to LoginManager. Any other host type throws here, before
            // any state changes.
            LoginManager runnable = (LoginManager) MainActivity.appState.host;
            JSONObject response = payload.getExtras();
            // Stays null when the reply has no "data" object. In that case null is still stored in
            // the login manager and in AppSession below.
            AppSettings settings = null;
            if (!response.isNull("data")) {
               JSONObject data = response.getJSONObject("data");
               settings = new AppSettings();
               // Each optional key is copied only when it is present and not JSON null. Otherwise
               // the AppSettings default stays. A present value of the wrong type, such as text
               // for getInt, throws JSONException.
               if (!data.isNull("time")) {
                  // Each key goes into the setter paired with it here. When editing, match by the
                  // JSON key, because the setter names do not say which key they hold.
                  settings.setAccountNo(data.getLong("time"));
               }

               if (!data.isNull("timeZoneOffset")) {
                  settings.setLevel(data.getInt("timeZoneOffset"));
               }

               if (!data.isNull("contextPath")) {
                  settings.setSignature(data.getString("contextPath"));
               }

               if (!data.isNull("mediaAudioRecordingTime")) {
                  settings.setSessionTimeout(data.getInt("mediaAudioRecordingTime"));
               }

               if (!data.isNull("mediaVideoRecordingTime")) {
                  settings.setRetryDelay(data.getInt("mediaVideoRecordingTime"));
               }

               if (!data.isNull("verifyPhoto")) {
                  settings.setTrusted(data.getBoolean("verifyPhoto"));
               }

               if (!data.isNull("verifyPhone")) {
                  settings.setReviewed(data.getBoolean("verifyPhone"));
               }

               if (!data.isNull("googleLogin")) {
                  settings.setSearchable(data.getBoolean("googleLogin"));
               }

               if (!data.isNull("gmLimited")) {
                  settings.setAutoPlay(data.getBoolean("gmLimited"));
               }

               if (!data.isNull("lastAppVersionCode")) {
                  settings.setScore(data.getInt("lastAppVersionCode"));
               }

               if (!data.isNull("streamFreeGiftCount")) {
                  settings.setDepth(data.getInt("streamFreeGiftCount"));
               }

               if (!data.isNull("streamFreeBelowCoin")) {
                  settings.setRank(data.getInt("streamFreeBelowCoin"));
               }

               if (!data.isNull("streamRewardedCoins")) {
                  settings.setMaxUploads(data.getInt("streamRewardedCoins"));
               }

               if (!data.isNull("broadcastingPingInterval")) {
                  settings.setMaxDownloads(data.getInt("broadcastingPingInterval"));
               }

               if (!data.isNull("msgFilterCoinAmount")) {
                  settings.setCooldown(data.getInt("msgFilterCoinAmount"));
               }

               if (!data.isNull("useWebsocketForMessaging")) {
                  settings.setRemindersOn(data.getBoolean("useWebsocketForMessaging"));
               }

               if (!data.isNull("giphyApiKey")) {
                  settings.setClientId(data.getString("giphyApiKey"));
               }

               if (!data.isNull("storageUrl")) {
                  settings.setStorageUrl(data.getString("storageUrl"));
               }

               // These two keys have no isNull guard, so the reply must carry them. Otherwise
               // getString throws JSONException and the rest of this method, apart from resetting
               // loading, does not run.
               settings.setHeadline(data.getString("webSocketUrl"));
               settings.setBio(data.getString("liveStreamUrl"));
               if (!data.isNull("broadcastUrl")) {
                  settings.setHometown(data.getString("broadcastUrl"));
               }

               if (!data.isNull("videoStreamUrl")) {
                  settings.setWorkplace(data.getString("videoStreamUrl"));
               }

               // List-valued keys take one of two shapes. A JSON array becomes one parsed entry
               // per element. A single object becomes a one-element list. A non-array value must
               // be a JSONObject or the cast throws.
               if (!data.isNull("adsInfoList")) {
                  Object adsValue = data.get("adsInfoList");
                  Preferences[] adsInfos;
                  if (adsValue instanceof JSONArray) {
                     JSONArray array = (JSONArray) adsValue;
                     if (array != null && array.length() > 0) {
                        adsInfos = new Preferences[array.length()];

                        for (int i = 0; i < array.length(); ++i) {
                           adsInfos[i] = app.json.AppUtils.parseAdConfig(array.getJSONObject(i));
                        }
                     } else {
                        // An empty array gives null, so setBadges is not called and the earlier
                        // default stays. [] and a missing key end the same way.
                        adsInfos = null;
                     }
                  } else {
                     adsInfos = new Preferences[]{app.json.AppUtils.parseAdConfig((JSONObject) adsValue)};
                  }

                  if (adsInfos != null) {
                     ArrayList list = new ArrayList();

                     for (int i = 0; i < adsInfos.length; ++i) {
                        list.add(adsInfos[i]);
                     }

                     // The array is copied into a fresh ArrayList, which keeps the element order
                     // of the reply.
                     settings.setBadges(list);
                  }
               }

               if (!data.isNull("adsSetting")) {
                  JSONObject adsSetting = data.getJSONObject("adsSetting");
                  // Flags starts from its 0 form. Only the fields present in adsSetting are
                  // overwritten.
                  Flags flags = new Flags(0);
                  if (!adsSetting.isNull("fullscreenActionCount")) {
                     flags.setLevel(adsSetting.getInt("fullscreenActionCount"));
                  }

                  if (!adsSetting.isNull("rewarded")) {
                     flags.setEnabled(adsSetting.getBoolean("rewarded"));
                  }

                  settings.setSettings(flags);
               }

               if (!data.isNull("giftImages")) {
                  Object giftValue = data.get("giftImages");
                  TextItem[] giftImages;
                  if (giftValue instanceof JSONArray) {
                     JSONArray array = (JSONArray) giftValue;
                     if (array != null && array.length() > 0) {
                        giftImages = new TextItem[array.length()];

                        for (int i = 0; i < array.length(); ++i) {
                           // Unlike chatFaceList below, a JSON null element here reaches
                           // getJSONObject and throws.
                           giftImages[i] = app.json.AppUtils.parseFileRef(array.getJSONObject(i));
                        }
                     } else {
                        giftImages = null;
                     }
                  } else {
                     giftImages = new TextItem[]{app.json.AppUtils.parseFileRef((JSONObject) giftValue)};
                  }

                  if (giftImages != null) {
                     ArrayList list = new ArrayList();

                     for (int i = 0; i < giftImages.length; ++i) {
                        list.add(giftImages[i]);
                     }

                     settings.setChannels(list);
                  }
               }

               if (!data.isNull("chatFaceList")) {
                  Object faceValue = data.get("chatFaceList");
                  AddressInfo[] chatFaces;
                  if (faceValue instanceof JSONArray) {
                     JSONArray array = (JSONArray) faceValue;
                     if (array != null && array.length() > 0) {
                        chatFaces = new AddressInfo[array.length()];

                        for (int i = 0; i < array.length(); ++i) {
                           // org.json returns JSONObject.NULL rather than null for null entries,
                           // so isNull is used to skip null elements.
                           if (!array.isNull(i)) {
                              // A skipped null element leaves that slot null. The null is then
                              // copied into the list, so the contacts list keeps its size: [{…},
                              // null] gives two entries, the second null.
                              chatFaces[i] = app.json.AppUtils.parseAddress(array.getJSONObject(i));
                           }
                        }
                     } else {
                        chatFaces = null;
                     }
                  } else {
                     chatFaces = new AddressInfo[]{app.json.AppUtils.parseAddress((JSONObject) faceValue)};
                  }

                  if (chatFaces != null) {
                     ArrayList list = new ArrayList();

                     for (int i = 0; i < chatFaces.length; ++i) {
                        list.add(chatFaces[i]);
                     }

                     settings.setContacts(list);
                  }
               }

               if (!data.isNull("abuseReasons")) {
                  Object abuseValue = data.get("abuseReasons");
                  Label[] abuseReasons;
                  if (abuseValue instanceof JSONArray) {
                     JSONArray array = (JSONArray) abuseValue;
                     if (array != null && array.length() > 0) {
                        abuseReasons = new Label[array.length()];

                        for (int i = 0; i < array.length(); ++i) {
                           // Each abuse reason must carry both abuseType and abuseDescription. A
                           // missing key throws JSONException and aborts the rest of the parse.
                           JSONObject reasonJson = array.getJSONObject(i);
                           Label reason = new Label(0);
                           if (reasonJson != null) {
                              reason.setCode(reasonJson.getString("abuseType"));
                              reason.setTitle(reasonJson.getString("abuseDescription"));
                           }

                           abuseReasons[i] = reason;
                        }
                     } else {
                        abuseReasons = null;
                     }
                  } else {
                     // The single-object form builds one Label in the same way.
                     JSONObject reasonJson = (JSONObject) abuseValue;
                     Label reason = new Label(0);
                     if (reasonJson != null) {
                        reason.setCode(reasonJson.getString("abuseType"));
                        reason.setTitle(reasonJson.getString("abuseDescription"));
                     }

                     abuseReasons = new Label[]{reason};
                  }

                  if (abuseReasons != null) {
                     ArrayList list = new ArrayList();

                     for (int i = 0; i < abuseReasons.length; ++i) {
                        list.add(abuseReasons[i]);
                     }

                     settings.setAlbums(list);
                  }
               }

               if (!data.isNull("coinPrices")) {
                  Object priceValue = data.get("coinPrices");
                  LevelInfo[] coinPrices;
                  if (priceValue instanceof JSONArray) {
                     JSONArray array = (JSONArray) priceValue;
                     if (array != null && array.length() > 0) {
                        coinPrices = new LevelInfo[array.length()];

                        for (int i = 0; i < array.length(); ++i) {
                           coinPrices[i] = app.json.AppUtils.parseSubscriptionPlan(array.getJSONObject(i));
                        }
                     } else {
                        coinPrices = null;
                     }
                  } else {
                     coinPrices = new LevelInfo[]{app.json.AppUtils.parseSubscriptionPlan((JSONObject) priceValue)};
                  }

                  if (coinPrices != null) {
                     ArrayList list = new ArrayList();

                     for (int i = 0; i < coinPrices.length; ++i) {
                        list.add(coinPrices[i]);
                     }

                     settings.setRules(list);
                  }
               }

               if (!data.isNull("iceServers")) {
                  Object serverValue = data.get("iceServers");
                  // This starts as null and there is no else branch for an empty array. An empty
                  // array therefore leaves setGroups uncalled, the same result as the other lists.
                  LabelSet[] iceServers = null;
                  if (serverValue instanceof JSONArray) {
                     JSONArray array = (JSONArray) serverValue;
                     if (array != null && array.length() > 0) {
                        iceServers = new LabelSet[array.length()];

                        for (int i = 0; i < array.length(); ++i) {
                           iceServers[i] = app.json.AppUtils.parseServerInfo(array.getJSONObject(i));
                        }
                     }
                  } else {
                     iceServers = new LabelSet[]{app.json.AppUtils.parseServerInfo((JSONObject) serverValue)};
                  }

                  if (iceServers != null) {
                     ArrayList list = new ArrayList();

                     for (int i = 0; i < iceServers.length; ++i) {
                        list.add(iceServers[i]);
                     }

                     settings.setGroups(list);
                  }
               }

               if (!data.isNull("adminUser")) {
                  // Nested objects are handed to the parsers in app.json.AppUtils. This handler
                  // adds no checks of its own to them.
                  settings.setProfile(app.json.AppUtils.parsePerson(data.getJSONObject("adminUser")));
               }

               if (!data.isNull("translatorEnabled")) {
                  settings.setNotifications(data.getBoolean("translatorEnabled"));
               }

               if (!data.isNull("storeErrorMessages")) {
                  settings.setSharing(data.getBoolean("storeErrorMessages"));
               }

               if (!data.isNull("securedScreens")) {
                  settings.setAutoSync(data.getBoolean("securedScreens"));
               }

               if (!data.isNull("reportUncaught")) {
                  settings.setVisible(data.getBoolean("reportUncaught"));
               }

               if (!data.isNull("broadcastConfig")) {
                  settings.setLocation(app.json.AppUtils.parseStreamConfig(data.getJSONObject("broadcastConfig")));
               }

               if (!data.isNull("diamondConfig")) {
                  // Only the four diamondConfig keys below are read. Each is optional, and a
                  // missing one leaves the SearchSettings default in place.
                  JSONObject diamondConfig = data.getJSONObject("diamondConfig");
                  SearchSettings diamondSettings = new SearchSettings();
                  if (!diamondConfig.isNull("dmMinAmount")) {
                     diamondSettings.setMaxRadius(diamondConfig.getInt("dmMinAmount"));
                  }

                  if (!diamondConfig.isNull("conversionPercentage")) {
                     diamondSettings.setPageSize(diamondConfig.getInt("conversionPercentage"));
                  }

                  if (!diamondConfig.isNull("dmMinPrice")) {
                     diamondSettings.setBatchSize(diamondConfig.getInt("dmMinPrice"));
                  }

                  if (!diamondConfig.isNull("monthlyVipAmount")) {
                     diamondSettings.setMaxDistance(diamondConfig.getInt("monthlyVipAmount"));
                  }

                  settings.setPreferences(diamondSettings);
               }

               if (!data.isNull("googleAuthId")) {
                  settings.setServerClientId(data.getString("googleAuthId"));
               }

               if (!data.isNull("logIntCfg")) {
                  settings.setCallbackUrl(data.getString("logIntCfg"));
               }

               if (!data.isNull("regIntCfg")) {
                  settings.setLogoUrl(data.getString("regIntCfg"));
               }

               if (!data.isNull("storeGiftPrice")) {
                  settings.setMaxFriends(data.getInt("storeGiftPrice"));
               }

               if (!data.isNull("faceGiftPrice")) {
                  settings.setMaxGroups(data.getInt("faceGiftPrice"));
               }

               if (!data.isNull("bamPrice")) {
                  settings.setMaxAlbums(data.getInt("bamPrice"));
               }

               if (!data.isNull("bvmPrice")) {
                  settings.setMaxPhotos(data.getInt("bvmPrice"));
               }

               if (!data.isNull("nextMatchPrice")) {
                  settings.setMaxVideos(data.getInt("nextMatchPrice"));
               }

               if (!data.isNull("topMsgPrice")) {
                  settings.setMaxLinks(data.getInt("topMsgPrice"));
               }

               if (!data.isNull("stickerPrice")) {
                  settings.setMaxTags(data.getInt("stickerPrice"));
               }

               if (!data.isNull("sVer")) {
                  settings.setServerVersion(data.getInt("sVer"));
               }

               if (!data.isNull("gameCom")) {
                  settings.setMaxNotes(data.getInt("gameCom"));
               }

               if (!data.isNull("crt")) {
                  settings.setShareText(data.getString("crt"));
               }

               if (!data.isNull("photoUrl")) {
                  settings.setShareTitle(data.getString("photoUrl"));
               }

               // storeSetting becomes an ItemPage. Its scalar keys are optional, but every element
               // of coinList and vipList must be complete.
               if (!data.isNull("storeSetting")) {
                  JSONObject storeSetting = data.getJSONObject("storeSetting");
                  ItemPage storePage = new ItemPage();
                  if (!storeSetting.isNull("updType")) {
                     storePage.setCount(storeSetting.getInt("updType"));
                  }

                  if (!storeSetting.isNull("payType")) {
                     storePage.setOffset(storeSetting.getInt("payType"));
                  }

                  if (!storeSetting.isNull("apkPath")) {
                     storePage.setLabel(storeSetting.getString("apkPath"));
                  }

                  if (!storeSetting.isNull("coinList")) {
                     JSONArray coinList = storeSetting.getJSONArray("coinList");
                     // A fresh list replaces any earlier items, so the result holds only this
                     // reply's coins, in reply order.
                     storePage.setItems(new ArrayList());

                     for (int i = 0; i < coinList.length(); ++i) {
                        JSONObject coinJson = coinList.getJSONObject(i);
                        Progress coinItem = new Progress(0);
                        // Each coin entry requires "id", "coin" and "popular". A missing one
                        // throws and stops the parse before the settings are installed.
                        coinItem.setLabel(coinJson.getString("id"));
                        coinItem.setValue(coinJson.getInt("coin"));
                        coinItem.setDone(coinJson.getBoolean("popular"));
                        storePage.getItems().add(coinItem);
                     }
                  }

                  if (!storeSetting.isNull("vipList")) {
                     JSONArray vipList = storeSetting.getJSONArray("vipList");
                     storePage.setEntries(new ArrayList());

                     for (int i = 0; i < vipList.length(); ++i) {
                        JSONObject vipJson = vipList.getJSONObject(i);
                        Option2 vipItem = new Option2(0);
                        // Each VIP entry requires "id", "day" and "popular", in the same way as
                        // the coin entries.
                        vipItem.setLabel(vipJson.getString("id"));
                        vipItem.setIndex(vipJson.getInt("day"));
                        vipItem.setEnabled(vipJson.getBoolean("popular"));
                        storePage.getEntries().add(vipItem);
                     }
                  }

                  if (!storeSetting.isNull("discountInfo")) {
                     storePage.setDescription(storeSetting.getString("discountInfo"));
                  }

                  // A missing storeSetting leaves setQuota uncalled, so the default quota stays.
                  settings.setQuota(storePage);
               }
            }

            // The login manager and AppSession are given the new settings before persisting. A failed
            // save then still leaves the in-memory configuration updated.
            runnable.serverConfig = settings;
            AppSession.instance.userProfile = settings;
            SyncManager syncManager = SyncManager.getInstance();
            // This reads back the object that was just assigned, so the cache write stores the
            // same settings as AppSession.
            AppSettings savedSettings = runnable.serverConfig;

            try {
               // The cache is written only when SyncManager reports ready. Otherwise this reply is
               // kept in memory only.
               if (syncManager.isReady()) {
                  LocationCache.writeCache("serverConfigData", savedSettings, new PurchaseCallback(11));
               }
            } catch (Exception e) {
               // A failed cache write is logged without rethrowing, so pending is still set and
               // the session is still refreshed.
               CrashReporter.instance.logError(e, false);
            }

            // Set only after the settings are in place, so anything checking pending sees
            // them already assigned.
            runnable.pending = true;
            // The refresh runs after the settings and pending flag are assigned, so it reads the
            // new configuration.
            activity.refreshSession();
            AppSettings currentSettings = AppSession.instance.userProfile;
            // An empty or missing share text leaves the earlier MEMBER_PHONE_INFO value in place
            // rather than blanking it.
            if (currentSettings != null && !AppUtils.isNullOrEmpty(currentSettings.getShareText())) {
               ((ImageLoader) MainActivity.appState.imageLoader).putString("MEMBER_PHONE_INFO", currentSettings.getShareText());
            }

            // Stickers are only re-checked when a configuration had been loaded before.
            if (previousSettings != null) {
               // On the very first load previousSettings is null, and this check is skipped.
               StickerManager.INSTANCE.checkStickersVersion();
            }
         }

         } finally {
            this.loading = false;
         }
      }

   }
}
