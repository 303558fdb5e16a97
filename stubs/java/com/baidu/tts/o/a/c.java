/*
 * Stand-in for the Baidu speech SDK's internal engine that com.baidu.tts.o.a.a hands its calls to:
 * it keeps the listener and mode it is given; authorisation always fails (see AuthInfo).
 */
package com.baidu.tts.o.a;

import android.content.Context;

import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.f.g;
import com.baidu.tts.f.m;
import com.baidu.tts.m.j;

public class c {
	private TtsListener listener;
	private m mode;
	private final j params = new j();

	public void a(TtsListener listener) {
		this.listener = listener;
	}

	public TtsListener m() {
		return listener;
	}

	public void a(Context context) {
	}

	public void a(m mode) {
		this.mode = mode;
	}

	public m n() {
		return mode;
	}

	public AuthInfo b(m mode) {
		return new AuthInfo();
	}

	public int a(g key, String value) {
		return 0;
	}

	public j o() {
		return params;
	}

	public void a(a proxy) {
	}
}
