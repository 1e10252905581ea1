package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK's entry point (the SDK is not available here): the app calls
 * initSDK before every share; Android's own share chooser needs no set-up.
 */
public class ShareSDK {

	/**
	 * The body is empty in this stub and sets nothing up, unlike ShareSDK, where initSDK
	 * initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
