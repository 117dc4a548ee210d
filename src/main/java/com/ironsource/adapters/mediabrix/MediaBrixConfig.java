/*
 * Supplies the MediaBrix network's settings and the checks run on them. The getters read keys from
 * the rewarded video and interstitial settings objects held in the base class's mProviderSettings;
 * both zone getters use the same key, each in its own settings object. The two field-list methods
 * name the mandatory and optional keys. validateMandatoryField and validateOptionalField each take
 * one field name and send any failure to the ValidationListener passed in.
 */
package com.ironsource.adapters.mediabrix;

import com.ironsource.b.a.BaseProviderConfig;
import com.ironsource.b.a.ValidationListener;
import com.ironsource.b.h.ErrorFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaBrixConfig extends BaseProviderConfig {
    private static final String BASE_URL = "baseUrl";
    private static final String ZONE = "zone";
    private static final String APP_ID = "appId";
    private static final String PROVIDER_NAME = "MediaBrix";

    MediaBrixConfig() {
        super(PROVIDER_NAME);
    }

    public String getAppId() {
        // optString returns an empty string, not null, when the key is absent, so callers of these
        // getters see "" for a missing value.
        return mProviderSettings.getRewardedVideoSettings().optString(APP_ID);
    }

    public String getBaseUrl() {
        return mProviderSettings.getRewardedVideoSettings().optString(BASE_URL);
    }

    public String getRVZone() {
        return mProviderSettings.getRewardedVideoSettings().optString(ZONE);
    }

    public String getISZone() {
        return mProviderSettings.getInterstitialSettings().optString(ZONE);
    }

    //validates mandatory and optional fields
    @Override
    protected void validateMandatoryField(JSONObject providerConfig, String field, ValidationListener validationListener) {
        try {
            String value;
            // get throws JSONException when the key is missing, and the cast throws
            // ClassCastException for a present but non-string value such as a number. Both land in
            // the catch below, so a missing or mistyped field is reported the same way as an empty
            // one.
            value = (String) providerConfig.get(field);
            if (APP_ID.equals(field)) {
                validateAppId(value, validationListener);
            } else if (BASE_URL.equals(field)) {
                validateBaseUrl(value, validationListener);
            } else if (ZONE.equals(field)) {
                validateZone(value, validationListener);
            }
        } catch (Throwable e) {
            // Any failure in reading or checking the field is reported once, tagged with the field
            // name and the provider name.
            validationListener.a(ErrorFactory.b(field, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void validateOptionalField(JSONObject providerConfig, String field, ValidationListener validationListener) {
        try {
            // Only maxAdsPerSession gets a value check. maxAdsPerIteration and requestUrl are
            // listed as optional but pass without one. getInt accepts numbers and numeric strings
            // and throws for anything else, which the catch reports.
            if ("maxAdsPerSession".equals(field)) {
                validateMaxVideos(providerConfig.getInt(field), validationListener);
            }
        } catch (Throwable e) {
            validationListener.a(ErrorFactory.b(field, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject rewardedVideoSettings, ValidationListener mValidationListener) {
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        // The three names match the keys that validateMandatoryField dispatches on. A name added
        // here without a branch there is read and cast but never checked.
        ArrayList<String> mMandatoryVideoFields = new ArrayList<>();
        mMandatoryVideoFields.add(APP_ID);
        mMandatoryVideoFields.add(BASE_URL);
        mMandatoryVideoFields.add(ZONE);
        return mMandatoryVideoFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> mMandatoryVideoFields = new ArrayList<>();
        mMandatoryVideoFields.add("maxAdsPerSession");
        mMandatoryVideoFields.add("maxAdsPerIteration");
        mMandatoryVideoFields.add("requestUrl");
        return mMandatoryVideoFields;
    }

    private void validateZone(String zone, ValidationListener validationListener) {
        validateNonEmptyString(ZONE, zone, validationListener);
    }

    private void validateAppId(String appId, ValidationListener validationListener) {
        validateNonEmptyString(APP_ID, appId, validationListener);
    }

    private void validateBaseUrl(String baseUrl, ValidationListener validationListener) {
        validateNonEmptyString(BASE_URL, baseUrl, validationListener);
    }

    /**
     * These package-private accessors only forward to the base class's per-session and
     * per-iteration limits.
     */
    int getMaxVideos() {
        return getMaxVideosToPresent();
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }
}
