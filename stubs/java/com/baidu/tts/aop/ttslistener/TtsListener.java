/* Stand-in for the Baidu speech SDK's internal listener type. */
package com.baidu.tts.aop.ttslistener;

public interface TtsListener {
}
