/*
 * Builds small JSON objects of string values describing one onboarding step: always a flow, plus
 * optionally a screen, error code, invite flag or count. Each static factory creates a fresh
 * OnboardingMap, chains its add methods and returns the underlying JSONObject. A failed put is
 * reported to ErrorReporter and that key is skipped, so callers always get an object, though it
 * may lack keys.
 */
package com.peltevio.pointblank.util.Analytics;

import crash.reporting.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingAnalytics {

    /**
     * addFlow stores the constant's toString, which for this enum is its name, e.g. SIGNUP_EMAIL.
     */
    public enum OnboardingFlow {
        UNKNOWN,
        LOGIN,
        SIGNUP_FB,
        SIGNUP_EMAIL,
        SIGNUP_PHONE
    }

    public enum OnboardingScreen {
        SPLASH,
        EMAIL_SIGNUP,
        BASIC_INFO,
        LINK_FACEBOOK,
        LOGIN
    }

    public static JSONObject createOnboardingDataMap(OnboardingFlow flow) {
        return new OnboardingMap().addFlow(flow).getMap();
    }

    public static JSONObject createOnboardingDataMap(OnboardingFlow flow, String screen) {
        return new OnboardingMap().addFlow(flow).addScreen(screen).getMap();
    }

    /**
     * A String argument selects the screen overload instead, since String is more specific than
     * Object; any other value is stored through its toString.
     */
    public static JSONObject createOnboardingDataMap(OnboardingFlow flow, Object errorCode) {
        return new OnboardingMap().addFlow(flow).addErrorCode(errorCode).getMap();
    }

    public static JSONObject createOnboardingDataMap(OnboardingFlow flow, boolean didInvite) {
        return new OnboardingMap().addFlow(flow).addDidInvite(didInvite).getMap();
    }

    public static JSONObject createOnboardingDataMap(OnboardingFlow flow, boolean didInvite, long count) {
        return new OnboardingMap().addFlow(flow).addDidInvite(didInvite).addCount(count).getMap();
    }

    /**
     * Fluent wrapper around one JSONObject; each add returns this so calls chain, and a later put
     * of the same key overwrites the earlier one.
     */
    static class OnboardingMap {
        private JSONObject mMap;

        public OnboardingMap() {
            mMap = new JSONObject();
        }

        public JSONObject getMap() {
            return mMap;
        }

        public OnboardingMap addFlow(OnboardingFlow flow) {
            // A null flow leaves the flow key absent rather than failing.
            if (null != flow) {
                try {
                    mMap.put("flow", flow.toString());
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            }
            return this;
        }

        public OnboardingMap addErrorCode(Object errorObject) {
            // No error_code key is written for a null object or a null toString result.
            if (null != errorObject && null != errorObject.toString()) {
                try {
                    mMap.put("error_code", errorObject.toString());
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            }
            return this;
        }

        public OnboardingMap addCount(long count) {
            try {
                // The count is stored as a decimal string, e.g. 42 becomes "42", not as a JSON
                // number.
                mMap.put("count", Long.toString(count));
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
            return this;
        }

        public OnboardingMap addDidInvite(boolean didInvite) {
            try {
                // Stored as the string "true" or "false", not as a JSON boolean.
                mMap.put("did_invite", Boolean.toString(didInvite));
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
            return this;
        }

        public OnboardingMap addScreen(String screenString) {

            try {
                // With org.json, putting a null value removes the key, so a null screen leaves no
                // screen entry.
                mMap.put("screen", screenString);
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
            return this;
        }
    }
}
