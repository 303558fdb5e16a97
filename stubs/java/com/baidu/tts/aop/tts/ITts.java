/* Stand-in for the Baidu speech SDK's internal engine interface (implemented by com.baidu.tts.o.a.a). */
package com.baidu.tts.aop.tts;

import android.content.Context;

import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.f.g;
import com.baidu.tts.f.m;
import com.baidu.tts.m.j;

public interface ITts {
	void setTtsListener(TtsListener listener);

	TtsListener getTtsListener();

	void setContext(Context context);

	void setMode(m mode);

	m getMode();

	AuthInfo auth(m mode);

	int setParam(g key, String value);

	j getTtsParams();
}
