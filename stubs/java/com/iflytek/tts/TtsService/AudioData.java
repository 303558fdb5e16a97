/* Stand-in for the iFlytek engine's audio output (a device): there is no audio track to open or close. */
package com.iflytek.tts.TtsService;

public class AudioData {
	public static void palyAudioTrack() {
	}

	public static void stopAudioTrack() {
	}
}
