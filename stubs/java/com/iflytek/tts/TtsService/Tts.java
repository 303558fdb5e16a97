/* Stand-in for the iFlytek offline speech engine (a device): takes the text and speaks nothing. */
package com.iflytek.tts.TtsService;

import android.util.Log;

public class Tts {
	public static void JniInit(String resourcePath) {
		Log.i("Tts", "init " + resourcePath);
	}

	public static void JniSpeak(String text) {
		Log.i("Tts", text);
	}

	public static void JniStop() {
	}

	public static void JniSetLanguage(int language) {
	}
}
