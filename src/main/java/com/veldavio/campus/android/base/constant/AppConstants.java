/*
 * App-wide constants: the package name, an action string for network changes, numeric codes, two
 * user-facing error messages and buffer sizes.
 */
package com.veldavio.campus.android.base.constant;

public interface AppConstants {

	String PACKAGE_NAME = "com.veldavio.campus.android";
	String NETWORK_CHANGED_ACTION = "networkChanged";
	int RESULT_CODE_0 = 0;

	int RESULT_CODE_1 = 1;

	int RESULT_CODE_2 = 2;

	int RESULT_CODE_3 = 3;

	int RESULT_CODE_4 = 4;

	/**
	 * The messages read: network request failed, please try again later; and no network connection
	 * available, please check network settings.
	 */
	String ERROR_MESSAGE_REQUEST = "网络请求失败, 请稍后重试";
	String ERROR_MESSAGE_NO_NETWORK = "当前无可用网络连接, 请检查网络设置";
	
	/**
	 * 1024 bytes and 1,048,576 bytes respectively.
	 */
	int BUFFER_SIZE_1K = 1 * 1024;
	int BUFFER_SIZE_1M = 1 * 1024 * 1024;
	
	int CODE_10000  = 10000;
	int CODE_10001  = 10001;
	int CODE_10003  = 10003;
	
	String CUSTOM_ALIAS_TYPE_TOKEN = "CustomAliasTypeToken";
	
	int CODE_30000 = 30000;
	
	int CODE_30001 = 30001;
	
	int CODE_40000 = 40000;
	
	int CODE_40001 = 40001;
	
	int CODE_NEGATIVE_100 = -100;
}
