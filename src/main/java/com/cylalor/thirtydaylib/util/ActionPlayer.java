/*
 * Plays a list of frames as an animation in an ImageView. Each frame is read from an app asset
 * through DecryptInputStream and decoded on a single background thread. The resulting bitmap is
 * posted, delayed by that frame's duration, to a Handler on the thread that built the player. That
 * handler shows the bitmap and submits the decode of the next frame, so playback is a chain that
 * alternates between FrameTask and FrameHandler. startPlayback shows the first frame,
 * setPaused(false) starts or resumes the chain, and setPaused(true) or stop breaks it by clearing
 * pending messages and cancelling tasks.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zj.lib.guidetips.DecryptInputStream;
import com.cylalor.thirtydaylib.model.ItemList;
import com.obrobex.baseadlib.log.AdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放动作组
 */
public class ActionPlayer {
    /**
     * Runs decodes one at a time, in submission order. stop sets it to null after shutdownNow, and
     * from then on scheduleNextFrame submits nothing.
     */
    private ExecutorService executor;
    /**
     * Read by decodeFrame on the worker thread. stop clears it, so any decode that runs afterwards
     * returns null instead of opening an asset.
     */
    private volatile Context context;
    private ImageView imageView;
    private ItemList frames;
    /**
     * Index of the next frame to decode. startPlayback writes it on the calling thread and
     * FrameTask writes it on the worker thread.
     */
    private volatile int frameIndex = 0;
    private final int width;
    private final int height;
    /**
     * 缓存Future，用于取消。
     */
    private ConcurrentHashMap<FrameTask, Future<?>> futures;
    private Handler handler;
    private String label = "";

    public ActionPlayer(Context context, ImageView imageView, int width, int height) {
        this.executor = Executors.newSingleThreadExecutor();
        this.futures = new ConcurrentHashMap<>();
        this.context = context;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        // The handler binds to the current thread's looper, so the player must be built on a
        // thread that has a Looper, such as the main thread.
        handler = new FrameHandler(Looper.myLooper());
        label = "";
    }

    public ActionPlayer(Context context, ImageView imageView, ItemList frames, int width, int height) {
        this.executor = Executors.newSingleThreadExecutor();
        this.futures = new ConcurrentHashMap<>();
        this.context = context;
        this.imageView = imageView;
        this.frames = frames;
        this.width = width;
        this.height = height;
        handler = new FrameHandler(Looper.myLooper());
        label = "";
    }

    public void setFrames(ItemList frames) {
        this.frames = frames;
    }

    /**
     * Shows frame 0 right away on the calling thread and leaves the index at 1, so the first task
     * decodes frame 1. This method does not start the chain; setPaused(false) does. The index
     * still advances if the first decode fails.
     */
    public void startPlayback() {
        frameIndex = 0;
        try {
            Bitmap first = decodeFrame(frames.getItem(frameIndex).getPath());
            showFrame(first);
        } catch (Exception e) {
            e.printStackTrace();
        }

        frameIndex++;
    }

    /**
     * Both branches first drop pending frame messages and cancel queued or running tasks, so
     * resuming twice does not leave two chains running. Resuming then submits exactly one task,
     * which restarts the chain.
     */
    public void setPaused(boolean paused) {
        Log.v("ActionPlayer", "setPaused=" + paused);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cancelAll();

        if (!paused) {
            scheduleNextFrame();
        }
    }

    /**
     * After stop, the handler and executor are null, so setPaused(false) can no longer restart
     * playback.
     */
    public void stop(boolean removeView) {
        Log.v("ActionPlayer", "stop");
        setPaused(true);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdownNow interrupts a decode that is in progress on the worker thread.
                executor.shutdownNow();
                executor = null;
            }
        }

        synchronized (this) {
            context = null;
        }
        Log.v("ActionPlayer", "mContext = null");
        // With a null bitmap, showFrame only takes the current bitmap off the view and recycles
        // it, which leaves the view empty.
        showFrame((Bitmap) null);
        if (removeView && imageView != null) {
            if (imageView.getParent() != null) {
                try {
                    ((ViewGroup) imageView.getParent()).removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        imageView = null;

        cancelAll();
    }

    public void destroy() {
        stop(true);
    }

    /**
     * Returns null when the context has been cleared or when any step fails. Every null result,
     * including the cleared-context case where the message is empty, is logged a second time under
     * "NULL".
     */
    private Bitmap decodeFrame(String gifFrame) {
        Bitmap bitmap = null;
        String errorMsg = "";
        try {
            if (context != null) {
                InputStream is = context.getAssets().open(gifFrame);
                bitmap = BitmapFactory.decodeStream(new DecryptInputStream(is));
                is.close();
            }


        } catch (OutOfMemoryError e) {
            errorMsg = "图片解密失败-OOM-" + e.getClass() + " " + e.getMessage();
            e.printStackTrace();
            EventLogger.logEvent(context, "图片解密失败", "OOM", e.getClass() + " " + e.getMessage());
            AdLogger.getInstance().log(context, "图片解密失败-OOM");
        } catch (IOException e) {
            errorMsg = "图片解密失败-IO-" + e.getClass() + " " + e.getMessage();
            e.printStackTrace();
            EventLogger.logEvent(context, "图片解密失败", "IO", e.getClass() + " " + e.getMessage());
            AdLogger.getInstance().log(context, "图片解密失败-IO");
        } catch (Exception e) {
            errorMsg = "图片解密失败-ERROR-" + e.getClass() + " " + e.getMessage();
            e.printStackTrace();
            EventLogger.logEvent(context, "图片解密失败", "ERROR", e.getClass() + " " + e.getMessage());
            AdLogger.getInstance().log(context, "图片解密失败");
        }

        if (bitmap == null) {
            EventLogger.logEvent(context, "图片解密失败", "NULL", errorMsg);
            AdLogger.getInstance().log(context, errorMsg);
        }

        return bitmap;
    }

    /**
     * 显示下一帧
     */
    private void scheduleNextFrame() {
        // The future is stored with its task as the key so that cancelAll can both flag the task
        // and cancel its future.
        if (executor != null && !executor.isShutdown()) {
            FrameTask task = new FrameTask();
            Future<?> future = executor.submit(task);
            futures.put(task, future);
        }
    }

    /**
     * The old bitmap is detached from the view before it is recycled, so the view never draws a
     * recycled bitmap. A null or already recycled new bitmap leaves the view empty.
     */
    private void showFrame(Bitmap bitmap) {
        if (imageView != null) {

            // 保存旧图，下面会回收
            Bitmap recycledBitmap = null;
            if (imageView.getDrawable() != null) {
                // 判断原来的图是否回收了
                if (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null
                        && !((BitmapDrawable) imageView.getDrawable()).getBitmap().isRecycled()) {
                    recycledBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    imageView.setImageBitmap(null);
                }
            }

            if (isValidBitmap(bitmap)) {
                imageView.setImageBitmap(bitmap);
            }

            if (recycledBitmap != null && !recycledBitmap.isRecycled()) {
                recycledBitmap.recycle();
            }
        }
    }

    /**
     * Cancels in two ways. The flag stops a task before it posts its frame, and
     * Future.cancel(true) removes queued tasks and interrupts a running one.
     */
    private void cancelAll() {
        if (futures != null) {
            for (Map.Entry<FrameTask, Future<?>> next : futures.entrySet()) {
                next.getKey().cancel();
                next.getValue().cancel(true);
            }
            futures.clear();
        }
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private class FrameHandler extends Handler {
        FrameHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The next decode starts only after this frame is shown, so the gap between frames is
            // decode time plus the frame's duration. For example, a 20 ms decode and a 100 ms
            // duration give about 120 ms.
            if (msg.what == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                showFrame(bitmap);
                scheduleNextFrame();
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private class FrameTask implements Runnable {
        private AtomicBoolean running = new AtomicBoolean(true);

        FrameTask() {
        }

        public void cancel() {
            running.set(false);
        }

        @Override
        public void run() {
            // A task cancelled before it runs does nothing.
            if (running.get()) {
                // The index wraps around. With 3 frames, the index reaches 3 after frame 2 is
                // posted, and the next task resets it to 0.
                if (frameIndex >= frames.getSize()) {
                    frameIndex = 0;
                }
                // A list that isMultiple reports false for posts nothing, so playback stays on the
                // frame shown by startPlayback. A null handler after stop also posts nothing.
                if (frames.isMultiple() && handler != null) {
                    Bitmap frame = decodeFrame(frames.getItem(frameIndex).getPath());
                    // A pause during the decode cancels this task, and its frame is not posted.
                    if (!running.get()) return;
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = frame;
                    // The delay is the duration of the frame that was just decoded.
                    handler.sendMessageDelayed(msg, frames.getItem(frameIndex).getDuration());
                    frameIndex++;
                }

                // The task removes its own entry, so the map keeps only tasks that have not
                // finished.
                futures.remove(this);
            }
        }
    }
}
