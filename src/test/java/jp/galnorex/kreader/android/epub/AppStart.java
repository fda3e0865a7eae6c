package jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jp.galnorex.kreader.stubs.StoreServer;

/**
 * Starts the app as Android does and prints each screen it opens; not a test (it asserts nothing).
 * Run: mvn -q test -Dtest=AppStart [-Dkreader.uri=https://host/path]  (a deep link, as a browser sends it)
 * The launcher comes from src/main/AndroidManifest.xml; every activity the app starts is followed.
 * The device has free storage, and a storage permission request is answered "Allow".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    // the first request loads (and Robolectric instruments) the HTTP client: several quiet seconds
    private static final long QUIET_MILLIS = 15000;
    /**
     * A hard cap per screen, even while events keep coming.
     */
    private static final long LIMIT_MILLIS = 120000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Dialog> dialogs = new HashSet<Dialog>();
    private int toasts;
    private long lastEvent;

    @BeforeClass
    public static void startServer() {
        StoreServer.start();
    }

    @Test
    public void start() throws Exception {
        // Free space is reported for the files directory, so the app's storage checks find room.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        // Crashes on other threads are printed and count as events, so the quiet time starts over.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> event("crash in " + thread.getName() + ": " + describe(e)));
        String launcher = launcher(new File("src/main/AndroidManifest.xml"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("kreader.uri");
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // A link the launcher does not take would open some other activity, so the run stops
            // here.
            if (!handles(intent, launcher)) {
                System.out.println("the launcher " + launcher + " takes no link " + link);
                return;
            }
        }
        // An explicit component, so the intent opens the launcher itself.
        intent.setComponent(new ComponentName(app, launcher));
        int count = 0;
        Activity screen = null;
        while (intent != null) {
            screen = open(++count, intent);
            if (screen == null) {
                System.out.println("end: the screen crashed while it opened");
                return;
            }
            intent = run(screen);
        }
        // screen is not null here: the loop ran at least once and returned on null.
        System.out.println("end: " + (screen.isFinishing() ? "the last screen closed" : "the app waits on the last screen"));
    }

    private Activity open(int number, Intent intent) {
        System.out.println("== screen " + number + ": " + intent.getComponent().getClassName() + " (" + intent + ")");
        // Each screen's quiet time counts from when it opens.
        lastEvent = System.currentTimeMillis();
        Activity activity;
        try {
            // setup() takes the activity through create, start, resume and visible.
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        } catch (Throwable e) {
            System.out.println("  crash on the main thread: " + describe(e));
            return null;
        }
        texts(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Throwable {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    // Runs the app until it starts another of its screens (returned) or stays quiet (null).
    private Intent run(Activity screen) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        ShadowActivity.PermissionsRequest answered = null;
        long start = System.currentTimeMillis();
        // Ends after QUIET_MILLIS with no event, or after LIMIT_MILLIS in all, whichever comes
        // first.
        while (System.currentTimeMillis() - lastEvent < QUIET_MILLIS && System.currentTimeMillis() - start < LIMIT_MILLIS) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (Throwable e) {
                System.out.println("  crash on the main thread: " + describe(e));
                return null;
            }
            // dialogs.add is false for a dialog already printed, so each is printed once.
            for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
                if (dialog.isShowing() && dialogs.add(dialog)) {
                    event("dialog " + dialog.getClass().getSimpleName() + ":");
                    texts(dialog.getWindow().getDecorView(), "    ");
                }
            }
            // Only the count is kept: of several toasts in one pass, only the latest text is
            // printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                event("toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // The same request stays last until another is made; it is answered only once.
            if (request != null && request != answered) {
                answered = request;
                event("asks for " + String.join(", ", request.requestedPermissions) + ": answered Allow");
                // All zeros, which is PERMISSION_GRANTED for each permission.
                int[] granted = new int[request.requestedPermissions.length];
                Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            // The permission request's intent is no screen to follow.
            if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                // An implicit intent gets the class it resolves to, so its package can be checked.
                if (next.getComponent() == null && target != null) {
                    next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                }
                // Only this app's screens are followed; others are printed and the loop goes on.
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    return next;
                }
                event("leaves the app: " + next);
            }
            // Gives other threads time before the next idle pass.
            Thread.sleep(50);
        }
        return null;
    }

    private void event(String line) {
        lastEvent = System.currentTimeMillis();
        System.out.println("  " + line);
    }

    private static String describe(Throwable e) {
        // Only the root cause, and of its frames only the app's own.
        while (e.getCause() != null) {
            e = e.getCause();
        }
        StringBuilder text = new StringBuilder(e.toString());
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("jp.galnorex") || frame.getClassName().startsWith("com.talbeza")) {
                text.append("\n      at ").append(frame);
            }
        }
        return text.toString();
    }

    // The texts of the visible views.
    private static void texts(View view, String indent) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private boolean handles(Intent intent, String activity) {
        // MATCH_ALL, so no match filter drops the launcher from the candidates.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL)) {
            if (info.activityInfo.name.equals(activity)) {
                return true;
            }
        }
        return false;
    }

    // The activity whose intent filter has MAIN and LAUNCHER.
    static String launcher(File manifest) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for getAttributeNS with the android namespace.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(manifest).getDocumentElement();
        NodeList activities = root.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList filters = activity.getElementsByTagName("intent-filter");
            for (int j = 0; j < filters.getLength(); j++) {
                List<String> names = new ArrayList<String>();
                // Every element in the filter, so action and category names land in one list.
                NodeList items = ((Element) filters.item(j)).getElementsByTagName("*");
                for (int k = 0; k < items.getLength(); k++) {
                    names.add(((Element) items.item(k)).getAttributeNS(ANDROID, "name"));
                }
                if (names.contains(Intent.ACTION_MAIN) && names.contains(Intent.CATEGORY_LAUNCHER)) {
                    String name = activity.getAttributeNS(ANDROID, "name");
                    // A leading dot is relative to the manifest package: ".Main" in package a.b
                    // gives a.b.Main.
                    return name.startsWith(".") ? root.getAttribute("package") + name : name;
                }
            }
        }
        // The first activity with both is taken; none is an error.
        throw new IllegalStateException("no MAIN/LAUNCHER activity in " + manifest);
    }
}
