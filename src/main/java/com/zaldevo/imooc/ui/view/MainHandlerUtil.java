/*
 * Runs Runnables later on the thread that owns one static Handler, wrapping each Runnable in a
 * message that PosterHandler unwraps and runs.
 */
package com.zaldevo.imooc.ui.view;

import android.os.Handler;
import android.os.Message;

/**
 * MainHandlerUtil 通过Handler延迟执行Runnable的工具类
 */
public class MainHandlerUtil {
    /**
     * Integer division gives 16 ms, about one frame at 60 fps; post uses it as its delay.
     */
    public final static int DEFAULT_DELAY = 1000/60;

    private final static int MSG_RUN = 1000;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first loads
     * this class; that thread must have one, and every Runnable runs there.
     */
    private final static Handler HANDLER = new PosterHandler();


    private MainHandlerUtil() {
        throw new UnsupportedOperationException();
    }

   //发送 这条消息到消息队列之中
    public static void post(Runnable r) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = r;
        HANDLER.sendMessageDelayed(msg, DEFAULT_DELAY);
    }

    public static void postDelayed(Runnable r, long delayedMillis) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = r;
        HANDLER.sendMessageDelayed(msg, delayedMillis);
    }

    public static class PosterHandler extends Handler {
        private PosterHandler() {}
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN:
                    // A message with no payload is skipped instead of failing the cast.
                    if (msg.obj != null) {
                        Runnable r = (Runnable) msg.obj;
                        r.run();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
