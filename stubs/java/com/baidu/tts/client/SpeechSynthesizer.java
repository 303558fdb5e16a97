/*
 * Stand-in for the Baidu speech synthesizer (a device): it takes the text, produces no sound and
 * tells the listener that speech started and finished. Authorisation always fails (see AuthInfo).
 */
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
	public static final String PARAM_SPEAKER = "spk";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_DEFAULT = "DEFAULT";

	private static final SpeechSynthesizer instance = new SpeechSynthesizer();
	private SpeechSynthesizerListener listener;
	private int utterance;

	public static SpeechSynthesizer getInstance() {
		return instance;
	}

	public void setContext(Context context) {
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int setParam(String key, String value) {
		return 0;
	}

	public int setAppId(String appId) {
		return 0;
	}

	public int setApiKey(String apiKey, String secretKey) {
		return 0;
	}

	public AuthInfo auth(TtsMode mode) {
		return new AuthInfo();
	}

	public int initTts(TtsMode mode) {
		return 0;
	}

	public int loadModel(String speechModelPath, String textModelPath) {
		return 0;
	}

	/**
	 * Unlike the Baidu synthesizer, which returns at once and reports later from its own threads,
	 * this stub calls onSpeechStart then onSpeechFinish on the caller's thread before returning.
	 */
	public synchronized int speak(String text) {
		String id = String.valueOf(utterance++);
		Log.i("SpeechSynthesizer", text);
		if (listener != null) {
			listener.onSpeechStart(id);
			listener.onSpeechFinish(id);
		}
		return 0;
	}

	public int stop() {
		return 0;
	}

	public int release() {
		return 0;
	}
}
