package com.garvonix.garvonix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.garvonix.server.ParseGameServer;
import com.garvonix.ui.controllers.LayoutController;
import com.google.android.gms.games.Games;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part of running the game in Robolectric: launch, the game view's surface, the main looper, screenshots. */
public class GameHost {

    /** Robolectric gives a SurfaceView no surface; this one draws into a bitmap of the view's size. */
    @Implements(SurfaceView.class)
    public static class ShadowGameSurface extends ShadowSurfaceView {
        final Surface holder = new Surface();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        public volatile Bitmap frame;

        @Override
        public Canvas lockCanvas() {
            return frame == null ? null : new Canvas(frame);
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private GameHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Launches the game as the launcher does (server, cloud and sign-in stand-ins reset first), creates the surface and runs until the main menu shows. */
    public static GameHost start() {
        ParseGameServer.reset();
        Games.Snapshots.saved.clear();
        Games.Snapshots.open.clear();
        AccessToken.setCurrentAccessToken(null);
        return launch();
    }

    /** Launches the game again over what the stand-ins hold now, and runs until the main menu shows over the blurred board. */
    public static GameHost launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garvonix.garvonix", MainActivity.class.getName());
        return new GameHost(Robolectric.buildActivity(MainActivity.class, intent).setup()).runToMainMenu();
    }

    /** Creates the surface once laid out, and runs until the main menu shows over the blurred board. */
    private GameHost runToMainMenu() {
        idle();
        createSurface();
        idleUntil(() -> screen() == director().getMainMenuScreen() && window() == null && (Boolean) field(boardView(), "mIsBlurred"));
        return this;
    }

    /** After the game reloads itself (GameActivity.reload), once no reload or background task is pending: the old surface goes, the new activity's surface is created, run until the main menu shows and what it started in the background is done. */
    public GameHost reloaded() {
        idleUntil(() -> controller.get() != activity && settled());
        destroySurface();
        GameHost reloaded = new GameHost(controller).runToMainMenu();
        reloaded.idleUntil(reloaded::settled);
        return reloaded;
    }

    public LayoutController director() {
        return (LayoutController) activity.GameDirector;
    }

    /** The director's current screen. */
    public Object screen() {
        return field(director(), "mCurrentScreen");
    }

    /** The director's open window, or null. */
    public Object window() {
        return field(director(), "mCurrentWindow");
    }

    /** Reads a field, declared in the object's class or a superclass, that the game keeps to itself. */
    public static Object field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The view of the topmost controller: the open window's, else the screen's. */
    public View top() {
        return (View) field(window() != null ? window() : screen(), "mViewContainer");
    }

    public <T extends View> T view(int id) {
        return top().findViewById(id);
    }

    public String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        click(view(id));
    }

    public SokobanBoardView boardView() {
        return director().getBoardController().getGameView();
    }

    public void createSurface() {
        SokobanBoardView view = boardView();
        Surface surface = (Surface) view.getHolder();
        surface.frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
    }

    public void destroySurface() {
        Surface surface = (Surface) boardView().getHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceDestroyed(surface);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and real time, for the game loop and background tasks) until the condition holds. */
    public void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits out, in real time as the director counts it, its guard against a second back press within BACK_BUTTON_PRESS_DELAY. */
    public void backReady() {
        idleUntil(() -> System.currentTimeMillis() - (Long) field(director(), "mLastBackPressedTimestamp")
                >= com.tordevia.braingames.GameDirector.BACK_BUTTON_PRESS_DELAY);
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    /** How many pixels of an image view's drawable are drawn, without its background: a fill's progress, as the player sees it. */
    public static int drawnPixels(View image) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        ((ImageView) image).getDrawable().draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (int) java.util.Arrays.stream(pixels).filter(p -> p != 0).count();
    }

    /** Writes the window, over the surface's last frame as a device shows it, to target/name.png. */
    public File screenshot(String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        SokobanBoardView view = boardView();
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A surface that has drawn punches a hole in the window above it; Robolectric's never draws.
        java.lang.reflect.Field drawFinished = SurfaceView.class.getDeclaredField("mDrawFinished");
        drawFinished.setAccessible(true);
        drawFinished.set(view, true);
        decor.draw(new Canvas(window));
        drawFinished.set(view, false);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        canvas.drawBitmap(((Surface) view.getHolder()).frame, at[0], at[1], null);
        canvas.drawBitmap(window, 0, 0, null);
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** No background task is pending and their results are delivered. */
    private boolean settled() {
        return field(android.os.AsyncTask.SERIAL_EXECUTOR, "mActive") == null
                && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs until no background task is pending and their results are delivered, then closes the game. */
    public void finish() {
        idleUntil(this::settled);
        destroySurface();
        controller.pause().stop().destroy();
        idle();
    }
}
