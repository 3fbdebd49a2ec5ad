/*
 * Runs a GameView's loop on its own thread. Each pass locks the holder's canvas, updates and draws
 * the view while synchronized on the holder, posts the canvas, and sleeps for the rest of the
 * frame period. setRunning(false) ends the loop after the current pass.
 */
package com.tordevia.braingames;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameThread extends Thread {

    private static final int MAX_FPS = 22;
    private static final int MAX_FRAME_SKIPS = 5;
    /**
     * Integer division: 1000 / 22 gives 45 ms per frame.
     */
    private static final int FRAME_PERIOD = (1000 / MAX_FPS);
    private static final int FRAME_SKIP = -11;

    private SurfaceHolder mHolder;
    private volatile boolean mRun = false;

    private GameView mGameView;

    public GameThread(SurfaceHolder surfaceHolder, GameView gameView) {
        super();
        this.mHolder = surfaceHolder;
        this.mGameView = gameView;
    }

    public void setRunning(boolean run) {
        this.mRun = run;
    }

    @Override
    public void run() {
        Canvas c;
        long beginTime;
        int sleepTime;
        int framesSkipped;

        while (mRun) {
            c = null;

            // We'll say we didn't miss any frames yet.
            sleepTime = 0;
            framesSkipped = 0;
            beginTime = System.currentTimeMillis();

            try {
                c = mHolder.lockCanvas();
                synchronized (mHolder) {
                    // Update and render
                    mGameView.update();
                    mGameView.dispatchDrawFrame(c);

                    // Frame rate recovery logic
                    long timeDiff = System.currentTimeMillis() - beginTime;

                    // Example: a 100 ms frame gives a sleepTime of -55. That is below -11, so one
                    // extra update raises it to -10 and the loop ends, catching up one frame
                    // without drawing it.
                    sleepTime = (int) (FRAME_PERIOD - timeDiff);

                    // At most MAX_FRAME_SKIPS extra updates are made per pass, so one slow frame
                    // cannot hold off drawing for long.
                    while (sleepTime < FRAME_SKIP && framesSkipped < MAX_FRAME_SKIPS) {
                        mGameView.update();
                        sleepTime += FRAME_PERIOD;
                        framesSkipped++;
                    }
                }
            } finally {
                // lockCanvas returns null when the surface is not available; dispatchDrawFrame
                // then draws nothing and nothing is posted.
                if (c != null) {
                    mHolder.unlockCanvasAndPost(c);
                }
            }

            // Sleep and aim for consistent FPS
            if (sleepTime > 0) {
                try {
                    sleep(sleepTime);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }
}
