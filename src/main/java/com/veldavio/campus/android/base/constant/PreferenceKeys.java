/*
 * Names under which the access token, user profile, phone number, password, flags and last version
 * check time are stored, plus an API key value and a default request code.
 */
package com.veldavio.campus.android.base.constant;

public interface PreferenceKeys {
	String API_KEY = "YOUR_API_KEY";

	String ACCESS_TOKEN_KEY = "accessToken";
	String USER_PROFILE_KEY = "userProfile";
	String PHONE_NUMBER_KEY = "phoneNumber";
	String PASSWORD_KEY = "password";
	String NOTIFICATION_FLAG_KEY = "notifition_flag";
	
	String HELP_FLAG_KEY = "help_flag";
	
	String LAST_CHECK_VERSION_TIME_KEY = "last_check_version_time";
	
	
	int DEFAULT_REQUEST_CODE = 10000;

}
