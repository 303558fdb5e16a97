/*
 * Abstract ITts implementation that forwards every listener, context, mode, authorization and
 * parameter call to the c instance given at construction, so all behaviour and state live in that
 * object; the getters return whatever it currently holds.
 */
package com.baidu.tts.o.a;

import android.content.Context;

import com.baidu.tts.aop.tts.ITts;
import com.baidu.tts.aop.ttslistener.TtsListener;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.f.g;
import com.baidu.tts.f.m;
import com.baidu.tts.m.j;

public abstract class a implements ITts {

    /**
     * Set only by the constructor and never replaced here, so every call on this object reaches
     * the same c.
     */
    protected c a_11;

    public a(c engine) {
        this.a_11 = engine;
    }

    @Override
    public void setTtsListener(TtsListener listener) {
        a_11.a(listener);
    }

    @Override
    public TtsListener getTtsListener() {
        return a_11.m();
    }

    @Override
    public void setContext(Context context) {
        a_11.a(context);
    }

    @Override
    public void setMode(m mode) {
        a_11.a(mode);
    }

    @Override
    public m getMode() {
        return a_11.n();
    }

    @Override
    public AuthInfo auth(m mode) {
        return a_11.b(mode);
    }

    @Override
    public int setParam(g ttsParam, String value) {
        return a_11.a(ttsParam, value);
    }

    @Override
    public j getTtsParams() {
        return a_11.o();
    }

    /**
     * Passes another a through to a_11 unchanged, in the same way as every other method.
     */
    public void a(a proxy) {
        a_11.a(proxy);
    }

}
