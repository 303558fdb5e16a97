/*
 * Stand-in for the Baidu speech SDK's authorisation result. The SDK's licence server can't be had,
 * so authorisation always fails with an error.
 */
package com.baidu.tts.auth;

import com.baidu.tts.client.SpeechError;

public class AuthInfo {
	private final SpeechError ttsError = new SpeechError("授权服务不可用");

	public boolean isSuccess() {
		return false;
	}

	public SpeechError getTtsError() {
		return ttsError;
	}
}
