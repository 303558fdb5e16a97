/*
 * Speaks text through a singleton whose constructor starts a maximum-priority worker thread.
 * talk(String) first rewrites certain characters, Roman numerals and numbers. On API 20 and below
 * the text then goes through a one-slot queue to native Tts calls; on later versions it goes
 * straight to BaiduTTS. The worker checks the queue every 100 ms and speaks what it finds. When
 * the queue is empty it clears the busy flag, which stops the AudioData track. The mute and
 * in-call flags drop text before it is played.
 */
package com.iflytek.tts.TtsService;

import android.os.Build;
import android.util.Log;

import com.dordero.tts.BaiduTTS;

import java.io.File;
import java.util.PriorityQueue;
import java.util.Queue;

public class TtsSpeaker implements Runnable {
    private final static String TAG = "TtsSpeaker";
    private static TtsSpeaker instance = null;
    private boolean bStop; //tts是否不用

    private boolean hasInited = false;

    /**
     * Holds at most one string, because postToWorkQueue clears it before each offer.
     */
    private Queue<String> voiceQueue;

    private boolean mBusy = false;    // 当前tts播放状态

    private boolean mIsCalling = false; // 通话过程中不播放tts

    private boolean bMute = false; // 设置静音
    private TtsSpeaker() {
        voiceQueue = new PriorityQueue<>();

        Thread mTaskQueueThread = new Thread(this, "TtsSpeaker");
        mTaskQueueThread.setPriority(Thread.MAX_PRIORITY);
        mTaskQueueThread.start();
    }



    /**
     * Returns true only if the folder exists. It sets hasInited, which gates the later JniSpeak,
     * JniStop and JniSetLanguage calls.
     */
    public boolean init(String strDataFolder) {

        try {
            File file = new File(strDataFolder);
            if (file.exists()) {
                hasInited = true;
                Tts.JniInit(strDataFolder);
                return true;
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    public static TtsSpeaker getInstance() {
        if (instance == null) {
            synchronized (TtsSpeaker.class) {
                if (instance == null) {
                    instance = new TtsSpeaker();
                }
            }
        }
        return instance;
    }

    private void sleep(int millsec) {
        try {
            Thread.sleep(millsec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The replacements run in order, so "500" becomes "五百" before the "50" rule can turn it into
     * "五十0". The leading space and trailing comma keep " I," from matching inside " II,".
     */
    public void talk(String content) {
          content = content.replace("华", "滑")
                .replace("都", "督")
                .replace("陂", "陂[=pi2]")
                .replace("翟", "翟[=di2]")
                .replace("莘", "莘[=xin1]")
                .replace(" I,", " 1,")
                .replace(" II,", " 2,")
                .replace(" III,", " 3,")
                .replace(" IV,", " 4,")
                .replace(" V,", " 5,")
                .replace(" VI,", " 6,")
                .replace(" VII,", " 7,")
                .replace(" VIII,", " 8,")
                .replace(" IX,", " 9,")
                .replace(" X,", " 十,")
                .replace("500", "五百")
                .replace("100", "一百")
                .replace("50", "五十");
                if (Build.VERSION.SDK_INT <= 20)
                    talk(content, false);
                else if (!isCalling() && !bMute)
                    BaiduTTS.speak(content);

    }

    /**
     * The newest text replaces any pending one, so under rapid posts only the last string is
     * spoken.
     */
    public void postToWorkQueue(String content) {
        if (null==content || 0 == content.length())
            return;
        synchronized (voiceQueue) {
            voiceQueue.clear();
            voiceQueue.offer(content);
        }
    }

    /**
     * With now true, the text plays on the calling thread; the worker calls it this way. With now
     * false, it only queues.
     */
    public void talk(String content, boolean now) {
        if (null==content || 0 == content.length()) {
            return;
        }

        if (isCalling()) { // 通话中不播放tts
            return;
        }

        if (bMute) // 静音
            return;

        if (now) {
            /* start playing. */
            boolean bSuccess = true;
            // The track started here stays open until setBusy(false) stops it once the queue is
            // idle.
            AudioData.palyAudioTrack();
            try {
                if (hasInited) {
                    Tts.JniSpeak(content);
                } else {
                    bSuccess = false;
                }
            } catch (Exception e) {
                bSuccess = false;
            }
            if (!bSuccess) {
                return;
            }
        } else {
            postToWorkQueue(content);
        }
    }

    private boolean HaveUnHandlerEvent() {
        return !voiceQueue.isEmpty();
    }

    private void HandlePostEvent() {
        // Caps one pass at five items, though the one-slot queue usually yields one.
        int Count = 5;
        while (!voiceQueue.isEmpty() && Count-- > 0) {

            String PostTaskEvent = "";
            synchronized (voiceQueue) {
                PostTaskEvent = voiceQueue.poll();
            }

            // Another thread may empty the queue after the isEmpty check, making poll return null.
            // talk then returns without speaking.
            talk(PostTaskEvent, true);
        }
    }

    @Override
    public void run() {
		/* never stop in normal case. */
        while (!bStop) {
            if (HaveUnHandlerEvent()) {
                setBusy(true);
                HandlePostEvent();
                sleep(100);
            } else {
                // Sleeping before clearing busy keeps the track open at least 100 ms after the
                // last speech.
                sleep(100);
                setBusy(false);
            }
        }
    }

    public synchronized void setBusy(boolean bBusy) {
        // Stops the track only on a busy-to-idle transition, not on repeated idle calls.
        if(mBusy && !bBusy)
        {
            AudioData.stopAudioTrack();
        }
        mBusy = bBusy;
    }

    public synchronized boolean isBusy() {
        return mBusy;
    }

    public void stop() {
        // Ends the worker loop after its current iteration. Nothing here starts it again, and
        // getInstance keeps returning the same instance.
        bStop = true;
    }

    public void stopCurrentVoice() {
        if (hasInited) {
            Tts.JniStop();
        }
    }

    public static final int CHINESE=8;
    public static final int YUEYU=11;
    public void setLanguage(int language) {
        // Only CHINESE and YUEYU reach the native call; any other value is logged and ignored.
        if(language != CHINESE && language != YUEYU) {
            Log.e("TTS", "set Language param error");
            return;
        }
        if (hasInited) {
            Tts.JniSetLanguage(language);
        }
    }


    public void setCalling(boolean calling) {
        mIsCalling = calling;
        
    }

    private boolean isCalling() {
        return mIsCalling;
    }




    public void setTTSMute(boolean Mute) {
        // Text already queued stays queued, but talk drops it while bMute is set.
        bMute = Mute;
        if(bMute)
            stopCurrentVoice();
    }

}
