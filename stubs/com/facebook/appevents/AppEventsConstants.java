// Stand-in for the Facebook SDK's AppEventsConstants (com.facebook.appevents): the standard event names and
// parameters the SDK logs.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "fb_mobile_achievement_unlocked";
    public static final String EVENT_NAME_RATED = "fb_mobile_rate";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
    public static final String EVENT_PARAM_DESCRIPTION = "fb_description";
}
