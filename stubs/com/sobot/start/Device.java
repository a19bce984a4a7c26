/*
 * Stand-in for the phone the app runs on: inside a Robolectric sandbox it starts the manifest's launcher
 * activity (the Application is already made by Robolectric from the manifest), keeps the activity stack as
 * the system would (activities and services that the app starts are created, finished ones are popped and
 * their results delivered), and lets a user tap, type, swipe, go back, wait, read the screen and take a picture of it.
 * Used by DeviceShell (the start command) and by the tests.
 */
package com.sobot.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toastsSeen;

    /** Boots the app as a phone would: permissions a user grants, then the launcher activity. */
    public Device boot() {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric moves the app's clock on by this much for each frame it draws; at its 15 ms an animation's frames
        // put the clock seconds ahead of the wall clock, and the app's timed steps (a bar shown for 5 s) end early
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String launcher = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (launcher == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setComponent(new ComponentName(app.getPackageName(), launcher));
        launch(main);
        settle();
        return this;
    }

    /**
     * The phone's media player: a WAV file that it is asked to play over HTTP is fetched and plays for as long as its
     * data lasts (the player's shadow needs that length); the app's own sounds (by file descriptor) play too.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field url = DataSource.class.getDeclaredField("dataSource");
            url.setAccessible(true);
            if (!String.valueOf(url.get(source)).contains("://")) {
                // A source opened by file descriptor gets a fixed length of 1000 ms here, whatever
                // its data, whereas a phone's player plays such a sound for as long as its data
                // lasts.
                return new ShadowMediaPlayer.MediaInfo(1000, 0); // a sound of the app's own, opened by file descriptor
            }
            try (InputStream in = new URL(String.valueOf(url.get(source))).openStream()) {
                byte[] head = new byte[44];
                if (in.readNBytes(head, 0, head.length) < head.length || !new String(head, 0, 4, "US-ASCII").equals("RIFF")) {
                    return null;
                }
                ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity a = top();
        return type.isInstance(a) ? (T) a : null;
    }

    /** Runs one command line; false on quit. */
    public boolean run(String line) throws Exception {
        String[] p = line.trim().split("\\s+", 3);
        if (p.length == 0 || p[0].isEmpty() || p[0].startsWith("#")) {
            return true;
        }
        switch (p[0]) {
            case "tap":
                tap(line.trim().substring(4).trim());
                break;
            case "type":
                type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "back":
                back();
                break;
            case "wait":
                waitMs(Long.parseLong(p[1]));
                break;
            case "screen":
                break;
            case "shot":
                shot(p[1]);
                break;
            case "swipe": {
                String[] d = p[2].trim().split("\\s+");
                swipe(p[1], Float.parseFloat(d[0]), Float.parseFloat(d[1]));
                break;
            }
            case "quit":
                return false;
            default:
                throw new IllegalArgumentException("unknown command: " + p[0]);
        }
        return true;
    }

    /** Taps a view: by id name ("ac_demo_start_tv", "ac_demo_start_tv#2" for the 2nd), or by its text ("text:登录"). */
    public void tap(String target) {
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        View clickable = v;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (!clickable.isClickable()) {
            clickable = v;
        }
        // On a phone a tap is a touch down and up at a point, passing through touch listeners and
        // each view's own touch handling; here performClick is called straight on the view or its
        // nearest clickable ancestor, so only click listeners react and nothing that watches
        // touches sees the tap.
        clickable.performClick();
        settle();
    }

    /** A finger drags across a view from its centre by (dx, dy) dp, e.g. a row to the left or a list down. */
    public void swipe(String target, float dx, float dy) {
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing to swipe: " + target);
        }
        float density = v.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        View root = v.getRootView();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(down, down + i * 16L, action, x + dx * density * f, y + dy * density * f, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /**
     * A phone's keyboard sends text through the input method, inserting it at the cursor a piece
     * at a time; here the whole text replaces what the view holds in one setText call, so a view
     * that only reacts to key events or input-method commits sees nothing, while text watchers
     * still fire.
     */
    public void type(String target, String text) {
        View v = find(target);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("nothing to type into: " + target);
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        settle();
    }

    /** The back key, sent to the top window that takes keys (a dialog or popup closes, else the activity goes back). */
    public void back() {
        View root = null;
        for (View v : roots()) {
            if (!(v.getLayoutParams() instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root = v; // a floating window that takes no focus gets no keys
            }
        }
        if (root != null) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Lets ms of real time pass, with the app's clock and main thread following it. */
    public void waitMs(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (View root : roots()) {
                computeScrolls(root);
            }
            settle();
        }
    }

    /** What drawing a frame does for scrolling views (a pager's smooth scroll moves on in computeScroll). */
    private static void computeScrolls(View v) {
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            computeScrolls(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Waits (up to ms) until the screen shows text; true when it did. */
    public boolean waitFor(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (screen().contains(text)) {
                return true;
            }
            waitMs(50);
        }
        return screen().contains(text);
    }

    /** Runs what is due on the main thread and keeps the activity and service stacks as the system would. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                stopService(next.getComponent() == null ? null : next.getComponent().getClassName());
                changed = true;
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    stopService(name);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("device: cannot start " + intent);
            return;
        }
        // Only FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP are honoured here; other flags
        // and the manifest's launch modes are ignored. With CLEAR_TOP alone, Android also finishes
        // the matched instance and creates a fresh one, whereas here the matched instance is kept
        // and a new instance is pushed above it, unless the single-top branch below hands the
        // intent to the instance on top.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).get())) {
                    while (stack.size() - 1 > i) {
                        finish(stack.size() - 1);
                    }
                    break;
                }
            }
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && previous.get().getClass() == type && !previous.get().isFinishing()) {
            // single top: the instance on top gets the intent (onNewIntent) instead of a new one
            previous.pause().newIntent(intent).resume();
            return;
        }
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        startIntents.put(controller.get(), intent);
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> gone = stack.remove(index);
        Activity activity = gone.get();
        boolean wasTop = index == stack.size();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            ShadowActivity shadow = shadowOf(activity);
            try {
                shadowOf(below.get()).receiveResult(startIntents.get(activity), shadow.getResultCode(), shadow.getResultIntent());
            } catch (RuntimeException notForResult) {
                // not started for a result
            }
            gone.pause();
            below.restart().resume();
        }
        // as on a phone, the finished activity's window hides at once; it is stopped and destroyed once the screen
        // below has resumed and drawn, some hundreds of ms later, so what it sent on its way out gets out first
        activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            gone.stop().destroy();
            startIntents.remove(activity);
        }, 300);
    }

    private void startService(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                System.out.println("device: cannot start service " + name);
                return;
            }
            services.put(name, controller);
        }
        // Every start passes flags 0 and start id 1, whereas Android gives each start request its
        // own increasing id, which stopSelf(int) compares against the latest start.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
        if (controller != null) {
            // The service is destroyed at once; on Android a service that still has bound clients
            // stays alive after stopService until they unbind.
            controller.destroy();
        }
    }

    // ------------------------------------------------------------------ windows and views

    /** Every window's root view, bottom to top. */
    @SuppressWarnings("unchecked")
    public List<View> roots() {
        List<View> result = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View v : new ArrayList<>((List<View>) views.get(instance))) {
                if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && v.getWindowVisibility() == View.VISIBLE) {
                    result.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public View topRoot() {
        List<View> roots = roots();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    /** A view by id name (with #n for the n-th, from 1) or by "text:...", searched from the top window down. */
    public View find(String target) {
        List<View> roots = roots();
        int nth = 1;
        String key = target;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(target.substring(hash + 1));
            key = target.substring(0, hash);
        }
        for (int r = roots.size() - 1; r >= 0; r--) {
            // on the screen first; then views a user would scroll to
            for (boolean onScreen : new boolean[]{true, false}) {
                List<View> hits = new ArrayList<>();
                collect(roots.get(r), key, hits, onScreen);
                if (hits.size() >= nth) {
                    return hits.get(nth - 1);
                }
            }
        }
        return null;
    }

    private void collect(View v, String key, List<View> hits, boolean onScreen) {
        if (onScreen ? !visible(v) : !v.isShown()) {
            return;
        }
        if (key.startsWith("text:")) {
            if (v instanceof TextView && ((TextView) v).getText() != null
                    && ((TextView) v).getText().toString().trim().equals(key.substring(5))) {
                hits.add(v);
            }
        } else if (key.equals(idName(v))) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), key, hits, onScreen);
            }
        }
    }

    /** Shown and at least partly on the screen (not a pager's page beside the current one). */
    private static boolean visible(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** What the top window shows: its visible texts (with the view id, if any), then any new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName());
        View root = topRoot();
        if (root != null && activity != null && root != activity.getWindow().getDecorView()) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            out.append(dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView() == root
                    ? " + " + dialog.getClass().getSimpleName() : " + window");
        }
        out.append('\n');
        if (root != null) {
            texts(root, out);
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            android.widget.Toast toast = toasts.get(toastsSeen);
            out.append("toast: ").append(toast.getView() != null ? toastText(toast.getView()) : toastText(toast)).append('\n');
        }
        return out.toString();
    }

    /** The text of a plain toast (kept by its shadow). */
    private static String toastText(android.widget.Toast toast) {
        try {
            Object shadow = org.robolectric.shadow.api.Shadow.extract(toast);
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadow));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The text of a toast with a view of its own (a custom toast has no text of its own). */
    private static String toastText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = toastText(((ViewGroup) v).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private void texts(View v, StringBuilder out) {
        if (!visible(v)) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText() == null ? "" : t.getText().toString().trim();
            String id = idName(v);
            if (!text.isEmpty() || v instanceof EditText) {
                out.append("  ");
                if (id != null) {
                    out.append('[').append(id).append("] ");
                }
                if (v instanceof EditText && text.isEmpty() && t.getHint() != null) {
                    out.append('(').append(t.getHint()).append(')');
                } else {
                    out.append(text.replace('\n', ' '));
                }
                if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                    out.append(" (checked)");
                }
                out.append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /** Draws every window, bottom to top, into a PNG of the screen's size. */
    public void shot(String file) throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
