/* Stand-in for the Baidu speech SDK's error type. */
package com.baidu.tts.client;

public class SpeechError {
	private final String detailMessage;

	public SpeechError(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getDetailMessage() {
		return detailMessage;
	}
}
