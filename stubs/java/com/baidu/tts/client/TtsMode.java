/* Stand-in for the Baidu speech SDK's synthesis modes. */
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
