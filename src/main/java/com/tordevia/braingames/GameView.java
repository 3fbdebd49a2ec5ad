/*
 * Draws a game model on a SurfaceView from a background thread, using a cached background bitmap
 * and a blurred still mode. Each frame is the background bitmap, rebuilt by onDrawBackground only
 * when flagged, with onDrawFrame drawn on top. The loop starts when the surface is created and
 * stops when it is destroyed. blur stops the loop, snapshots the current frame into a downscaled,
 * blurred image and draws that to the surface until unblur restarts the loop. A blur requested
 * before the view has a size is deferred to the next frame dispatch.
 */
package com.tordevia.braingames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tordevia.braingames.java.graphics.FastBlur;
import com.tordevia.braingames.java.utils.Assert;

public abstract class GameView<M extends GameModel> extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback {

    protected M mGameModel;

    /**
     * True until the cached background is drawn; set again on resize, by forceFullDraw and after a
     * blur snapshot.
     */
    private boolean mNeedBackgroundBuild = true;
    protected Bitmap mBackgroundBitmap;

    protected Paint mBitmapPaint;

    protected int mViewWidth;
    protected int mViewHeight;

    private Bitmap mBlurImage;

    protected boolean mIsBlurred;
    /**
     * Blurring works on a bitmap one eighth of the view's size, which is scaled back up eight
     * times when drawn.
     */
    private final float scaleFactor = 8;
    private GameThread mGameThread;
    private boolean mNeedBlur;

    public GameView(Context context) {
        super(context);
        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Start and stop the game view on creation.
        getHolder().addCallback(this);
    }

    /**
     * setGameModel is called again with the same model, so overrides of it run again.
     */
    public void refreshAssets() {
        // Re-set the model
        setGameModel(mGameModel);

        // Refresh blur
        if (mIsBlurred) {
            // Reset blur
            mIsBlurred = false;
            mBlurImage = null;
            blur();
        }
    }

    public void setGameModel(M gameModel) {
        this.mGameModel = gameModel;
    }

    public void forceFullDraw() {
        // Synchronizes on the holder, as the loop thread does around each frame, so the flag is
        // not set in the middle of a frame.
        synchronized (getHolder()) {
            mNeedBackgroundBuild = true;
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        mViewWidth = xNew;
        mViewHeight = yNew;

        try {
            // The ARGB_8888 cache is replaced on each size change. If that allocation fails, a
            // 16-bit ARGB_4444 bitmap is tried after a gc request, and that attempt can still
            // throw.
            mBackgroundBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError er) {
            System.gc();
            mBackgroundBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_4444);
        }

        forceFullDraw();
    }

    public void blur() {
        if (mBackgroundBitmap == null) {
            // There is no size yet, so dispatchDrawFrame runs the blur once a bitmap exists.
            mNeedBlur = true;
        } else {
            doBlur();
        }
    }

    private void doBlur() {
        mNeedBlur = false;

        // Already blurred: only the stored image is redrawn.
        if (mIsBlurred) {
            drawBlurredImage();
        } else {
            // Stop current game loop
            stopGameUpdate();

            // Draw the frame on background bitmap.
            Canvas bitmapCanvas = new Canvas(mBackgroundBitmap);
            // Renders the current frame into the cache bitmap.
            dispatchDrawFrame(bitmapCanvas);
            // The snapshot drew the whole frame into the cache, so it is rebuilt after unblur.
            mNeedBackgroundBuild = true;

            // Call blur method here.
            int radius = 2;
            // Example: a 1080x1920 view gives a 135x240 bitmap, which is blurred with radius 2.
            Bitmap tmpBlurredImage = Bitmap.createBitmap((int) (mBackgroundBitmap.getWidth() / scaleFactor), (int) (mBackgroundBitmap.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas inputBitmapCanvas = new Canvas(tmpBlurredImage);
            inputBitmapCanvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            inputBitmapCanvas.drawBitmap(mBackgroundBitmap, 0, 0, paint);

            mBlurImage = FastBlur.fastblur(tmpBlurredImage, radius);
            mIsBlurred = true;

            // Draw blurred image!
            drawBlurredImage();
        }
    }

    private void drawBlurredImage() {
        Canvas finalCanvas = getHolder().lockCanvas();
        if (finalCanvas != null) {
            finalCanvas.save();
            // Scaling by eight stretches the small blurred image back to the view's size.
            finalCanvas.scale(scaleFactor, scaleFactor);
            finalCanvas.drawBitmap(mBlurImage, 0, 0, mBitmapPaint);
            finalCanvas.restore();
            getHolder().unlockCanvasAndPost(finalCanvas);
        }
    }

    /**
     * Does nothing unless blurred; the restarted loop rebuilds the background on its first frame.
     */
    public void unblur() {
        if (mIsBlurred) {
            mIsBlurred = false;
            mBlurImage = null;

            // Restart current game loop
            startGameUpdate();
        }
    }

    protected abstract void onDrawBackground(Canvas aBackgroundCanvas);

    public abstract void onDrawFrame(Canvas aForegroundCanvas);

    public abstract boolean update();

    /*
    Surface impl.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Ignore
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Frames come only from the loop thread, so the view's own onDraw is skipped.
        setWillNotDraw(true);

        // Launch game loop
        if (!mIsBlurred) {
            startGameUpdate();
        } else {
            // A blurred view only repaints its still image; the loop stays off until unblur.
            drawBlurredImage();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopGameUpdate();
    }

    /*
    Game Auto Updater
     */
    private void startGameUpdate() {
        // Only one loop thread may exist; stopGameUpdate clears the field.
        Assert.Null(mGameThread, "Game is already running!");

        mGameThread = new GameThread(getHolder(), this);
        mGameThread.setRunning(true);
        mGameThread.start();
    }

    private void stopGameUpdate() {
        // Maybe it's already stopped?
        try {
            if (mGameThread != null) {
                // Stop the thread
                mGameThread.setRunning(false);
                // Blocks the caller until the loop finishes its current pass.
                mGameThread.join();
            }
        } catch (InterruptedException ignore) {
        }

        mGameThread = null;
    }

    public void dispatchDrawFrame(Canvas aCanvas) {
        if (aCanvas != null && mBackgroundBitmap != null) {
            if (mNeedBlur) {
                // Posted to the UI thread because doBlur joins the loop thread, and the loop
                // thread cannot join itself.
                post(new Runnable() {
                    @Override
                    public void run() {
                        doBlur();
                    }
                });
            } else {
                if (mIsBlurred) {
                    drawBlurredImage();
                } else {
                    // The cache is redrawn only on demand; other frames reuse it as a single
                    // bitmap copy.
                    if (mNeedBackgroundBuild) {
                        final Canvas cacheCanvas = new Canvas(mBackgroundBitmap);
                        onDrawBackground(cacheCanvas);
                        mNeedBackgroundBuild = false;
                    }

                    aCanvas.drawBitmap(mBackgroundBitmap, 0, 0, mBitmapPaint);
                    onDrawFrame(aCanvas);
                }
            }
        }
    }
}
