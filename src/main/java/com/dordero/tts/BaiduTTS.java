/*
 * Wraps one Baidu SpeechSynthesizer behind static calls so the app can speak text in TtsMode.MIX.
 * init first prepares a model directory on external storage and copies the two model files out of
 * the app assets. It then configures, authorises and initialises the synthesizer and loads the
 * speech model from that directory. speak, stop and unInit all go through the single instance
 * created at class load, so init must run before any of them or mSpeechSynthesizer is still null.
 * The class registers itself as the synthesizer listener but ignores every callback.
 */
package com.dordero.tts;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ClassName: BaiduTTS
 *
 * @description 百度语音合成引擎
 */

public class BaiduTTS implements SpeechSynthesizerListener {
    private static BaiduTTS instance = new BaiduTTS();
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Set by initialEnv and then read by initialTts to build both model paths, so the two must run
     * in that order.
     */
    private String mSampleDirPath;
    private static final String SAMPLE_DIR_NAME = "BHCMapper";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";

    private BaiduTTS() {}

    /**
     * Environment setup runs before TTS setup because initialTts reads mSampleDirPath and expects
     * the model files to be copied already. The result is always 0, even when copying or
     * authorisation failed.
     */
    public static int init(Context context) {
        instance.initialEnv(context);
        instance.initialTts(context);
        return 0;
    }

    public static void speak(String text) {
        instance.mSpeechSynthesizer.speak(text);
        Log.e("baidutts", text);
    }

    public static void stop() {
        instance.mSpeechSynthesizer.stop();
    }

    public static void unInit() {
        instance.mSpeechSynthesizer.release();
    }

    private void initialEnv(Context context) {
        // The directory path is computed only on the first init; later calls reuse it.
        if (mSampleDirPath == null) {
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + "/" + SAMPLE_DIR_NAME;
        }
        makeDir(mSampleDirPath);
        // isCover is false, so each file is copied only when it is not already present, and an
        // existing copy is never refreshed.
        copyFromAssetsToSdcard(context, false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(context, false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
    }


    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void copyFromAssetsToSdcard(Context context, boolean isCover, String source, String dest) {
        File file = new File(dest);
        // Copies when overwriting is requested or the destination is missing; the second half of
        // the condition reduces to !file.exists().
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 only at end of stream, so the loop stops there; a read of 0
                // bytes writes nothing and loops again.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                // Each stream is closed in its own try, so a failing close of one still lets the
                // other close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initialTts(Context context) {
        // Context, listener, model file paths and credentials are all set before auth, initTts and
        // loadModel run.
        this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        this.mSpeechSynthesizer.setContext(context);
        this.mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, this.mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, this.mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        String appId = "YOUR_APP_ID";
        String appKey = "YOUR_API_KEY";
        String secretKey = "YOUR_SECRET_KEY";
        this.mSpeechSynthesizer.setAppId(appId);
        this.mSpeechSynthesizer.setApiKey(appKey, secretKey);
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // Authorisation is checked for MIX mode, but a failure only builds a local message;
        // initTts still runs afterwards.
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        if(!authInfo.isSuccess()) {
            // 授权失败
            String message = "";
            String errorMessage = authInfo.getTtsError().getDetailMessage();
            message += errorMessage;
        }
        // 初始化tts
        this.mSpeechSynthesizer.initTts(TtsMode.MIX);

        // 加载语音模型
        this.mSpeechSynthesizer.loadModel(this.mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME, null);

    }

    /**
     * All listener callbacks are empty, so synthesis progress, completion and errors, including
     * onError, are not acted on anywhere in this class.
     */
    @Override
    public void onSynthesizeStart(String s) { }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) { }

    @Override
    public void onSynthesizeFinish(String s) { }

    @Override
    public void onSpeechStart(String s) { }

    @Override
    public void onSpeechProgressChanged(String s, int i) { }

    @Override
    public void onSpeechFinish(String s) { }

    @Override
    public void onError(String s, SpeechError speechError) { }
}
