/*
 * Drives the app under Robolectric from its manifest launcher through the consent dialog to the
 * feed and icon ads. MMAdFeed answers from a temporary stock file named by the property mimo.ads
 * and rereads it at each load, so writeStock can change the ads between requests. After each start
 * or request the main looper is idled, since answers are posted there, and dialogs are found
 * through ShadowDialog.
 */
package com.example.carson_ho.webview_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.carson_ho.webview_demo.SDK.Constants;
import com.example.carson_ho.webview_demo.SDK.E_mail;
import com.example.carson_ho.webview_demo.SDK.NativeAD;
import com.example.carson_ho.webview_demo.SDK.iconAD;
import com.lxw.dwxq.mi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Resolved from the working directory; without stubs/native.png there, waitForImage fails.
     */
    private static final String IMAGE = "file://" + new File("stubs/native.png").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File stock;

    @Before
    public void setUp() throws Exception {
        // Static flags, so each test starts them at false.
        Constants.isShowNative = false;
        Constants.isShowIcon = false;
        // The ImageLoader singleton outlives a test, so it is destroyed to start each test
        // uninitialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        stock = tmp.newFile("ads.txt");
        // One ad per tag id, so the feed ad and the icon ad both find one.
        writeStock(Constants.NATIVE_AD_ID, Constants.ICON_AD_ID);
        System.setProperty("mimo.ads", stock.getPath());
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the path must not outlive the test.
        System.clearProperty("mimo.ads");
    }

    /** Also the README's start command: prints what the first screen shows. */
    @Test
    public void firstStartShowsFullScreenConsentThatOnlyItsButtonsClose() throws Exception {
        System.clearProperty("mimo.ads"); // the start serves the shipped stubs/ads.txt
        start();
        // No yssm flag is stored yet, so the latest dialog should be the consent one.
        Dialog yssm = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + yssm.getClass().getSimpleName() + " dialog up, showing "
                + texts(yssm.getWindow().getDecorView()));
        assertTrue(yssm instanceof Yssm);
        WindowManager.LayoutParams lp = yssm.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
        // Back and a touch outside the window at (-50, -50) must neither dismiss it nor bring up
        // the feed ad.
        yssm.onBackPressed();
        yssm.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        idle();
        assertTrue(yssm.isShowing());
        assertNull(showing(NativeAD.class));
    }

    @Test
    public void confirmStoresConsentAndLaterStartsGoStraightToTheAds() throws Exception {
        start();
        Dialog yssm = ShadowDialog.getLatestDialog();
        yssm.findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(prefs().getBoolean("yssm", false));
        assertFalse(yssm.isShowing());
        assertNotNull(showing(NativeAD.class));

        // Closing the first ad lets showing() after the second start find only an ad that start
        // showed.
        showing(NativeAD.class).findViewById(R.id.close_iv).performClick();
        start();
        assertNull(showing(Yssm.class));
        assertNotNull(showing(NativeAD.class));
    }

    @Test
    public void refuseEndsTheProcess() throws Exception {
        start();
        Dialog yssm = ShadowDialog.getLatestDialog();
        SecurityManager old = System.getSecurityManager();
        // Allows everything but exit, which throws instead, so System.exit cannot end the test JVM
        // and its status shows in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            yssm.findViewById(R.id.refuse).performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The dialog must be gone, and no consent stored, after refusing.
        assertFalse(yssm.isShowing());
        assertFalse(prefs().getBoolean("yssm", false));
    }

    @Test
    public void feedAdShowsTheStockAdAndEachExitClosesIt() throws Exception {
        startConsented();
        NativeAD ad = showing(NativeAD.class);
        // load keeps only lines whose first field is the feed's tag id, so this text proves the
        // feed ad asked for NATIVE_AD_ID.
        assertEquals("desc " + Constants.NATIVE_AD_ID, ((TextView) ad.findViewById(R.id.desc_tv)).getText().toString());
        // Images load off the main thread, so this polls until the drawable arrives.
        waitForImage(ad.findViewById(R.id.img_iv));
        // The exits are tried in turn on one dialog; each round's closing request shows it again
        // for the next.
        for (int exit : new int[]{R.id.close_iv, R.id.background, R.id.top_rl}) {
            assertTrue(ad.isShowing());
            assertTrue(Constants.isShowNative);
            MMFeedAd feedAd = adBehind(ad.findViewById(R.id.close_iv));
            ad.findViewById(exit).performClick();
            assertFalse(ad.isShowing());
            assertFalse(Constants.isShowNative);
            // Every exit must also destroy the ad shown.
            assertTrue(feedAd.isDestroyed());
            ad.requestAd();
            idle();
        }
    }

    @Test
    public void feedAdSkipsARequestWhileShownAndLogsItsTypes() throws Exception {
        startConsented();
        NativeAD ad = showing(NativeAD.class);
        MMFeedAd shown = adBehind(ad.findViewById(R.id.close_iv));
        // A request while the ad is up must be skipped: afterwards the close listener still holds
        // the same ad.
        ad.requestAd();
        idle();
        assertSame(shown, adBehind(ad.findViewById(R.id.close_iv)));
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeAD.TAG)) {
            logs += item.msg;
        }
        // The stock's pattern type 2 and interaction type 2 must be logged under these labels.
        assertTrue(logs, logs.contains("广告类别:2 小图") && logs.contains("广告类型:webpage"));
    }

    @Test
    public void feedAdEmptyOrUnreadableStockShowsNothing() throws Exception {
        // With only the icon ad's line in stock, the feed ad's load gets an empty list, expected
        // as error -100 and nothing shown.
        writeStock(Constants.ICON_AD_ID);
        Activity activity = startConsented();
        NativeAD ad = new NativeAD(activity);
        ad.initAD();
        ad.requestAd();
        idle();
        assertEquals(-100, ((MMAdError) value(ad, "mAdError")).errorCode);
        assertFalse(ad.isShowing());
        assertFalse(Constants.isShowNative);

        // The stock is reread at each load, so the same instance now shows the ad.
        writeStock(Constants.NATIVE_AD_ID);
        ad.requestAd();
        idle();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.close_iv).performClick();

        // A missing file makes MMAdFeed report -1 with the exception text; only a code other than
        // -100 is required.
        System.setProperty("mimo.ads", new File(tmp.getRoot(), "missing.txt").getPath());
        ad.requestAd();
        idle();
        assertNotEquals(-100, ((MMAdError) value(ad, "mAdError")).errorCode);
        assertFalse(ad.isShowing());
        assertFalse(Constants.isShowNative);
    }

    @Test
    public void backKeyOnTheFeedAdAsksTheGameCenterAndOnlyConfirmKills() throws Exception {
        startConsented();
        NativeAD ad = showing(NativeAD.class);
        MMFeedAd feedAd = adBehind(ad.findViewById(R.id.close_iv));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A full press, down then up, opens the game-center exit dialog.
        ad.dispatchKeyEvent(back);
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel, code 10000, must leave the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Back also closes the ad dialog, as its close button does, so a later request shows one again.
        assertFalse(ad.isShowing());
        assertFalse(Constants.isShowNative);
        assertTrue(feedAd.isDestroyed());
        ad.requestAd();
        idle();
        assertTrue(ad.isShowing());
        // A down event alone must bring the exit dialog up this time.
        ad.dispatchKeyEvent(back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirm, code 10001, must kill this process; ShadowProcess only records the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void iconAdSitsOverTheContentAndEachExitRemovesIt() throws Exception {
        Activity activity = null;
        ViewGroup content = null;
        // Each exit removes the icon from the view tree, so each gets a fresh start.
        for (int exit : new int[]{R.id.close_iv2, R.id.native_ad_container}) {
            activity = startConsented();
            content = activity.findViewById(android.R.id.content);
            waitForImage(content.findViewById(R.id.icon_iv));
            assertTrue(Constants.isShowIcon);
            MMFeedAd feedAd = adBehind(content.findViewById(R.id.close_iv2));
            content.findViewById(exit).performClick();
            // After any exit the icon view must be gone from the content frame.
            assertNull(content.findViewById(R.id.icon_iv));
            assertFalse(Constants.isShowIcon);
            assertTrue(feedAd.isDestroyed());
        }
        iconAD icon = new iconAD(activity); // a closed icon ad loads again on the same instance
        icon.initAD();
        // Two rounds of request, show and close prove a closed instance can load again.
        for (int i = 0; i < 2; i++) {
            icon.requestAd();
            idle();
            assertTrue(Constants.isShowIcon);
            content.findViewById(R.id.close_iv2).performClick();
        }
    }

    @Test
    public void emailScreenShowsItsLayoutAndItsButtonFinishesIt() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, E_mail.class);
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        E_mail email = Robolectric.buildActivity(E_mail.class, intent).setup().get();
        email.findViewById(R.id.auth_close_btn).performClick();
        assertTrue(email.isFinishing());
    }

    /** Starts the manifest's launcher Activity, as Android does. */
    private Activity start() throws Exception {
        // The launcher class comes from the manifest's launch intent, as Android would pick it.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume; idle then delivers ad loads posted meanwhile.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        return activity;
    }

    private Activity startConsented() throws Exception {
        // commit writes at once, so the flag is there when the launcher's onCreate reads it.
        prefs().edit().putBoolean("yssm", true).commit();
        return start();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("person", Context.MODE_PRIVATE);
    }

    private void writeStock(String... tagIds) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String tagId : tagIds) {
            // Nine tab-separated fields, as MMAdFeed requires: for tag T, T, title, desc T, brand,
            // cta, IMAGE as icon and as the one image, then pattern and interaction type 2.
            sb.append(tagId).append("\ttitle\tdesc ").append(tagId).append("\tbrand\tcta\t")
                    .append(IMAGE).append('\t').append(IMAGE).append("\t2\t2\n");
        }
        Files.write(stock.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Runs what is queued on the main looper, where MMAdFeed posts its answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForImage(ImageView view) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds, idling so callbacks posted to the main
        // thread run.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(view.getDrawable());
    }

    /**
     * The last matching dialog in ShadowDialog's list that is still showing, or null.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /**
     * Collects the text of every TextView, buttons included, depth-first in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The ad that a close control's listener was set up for. */
    private static MMFeedAd adBehind(View view) throws Exception {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        // Takes the first declared field of exactly type MMFeedAd; none gives an AssertionError.
        for (Field field : listener.getClass().getDeclaredFields()) {
            if (field.getType() == MMFeedAd.class) {
                field.setAccessible(true);
                return (MMFeedAd) field.get(listener);
            }
        }
        throw new AssertionError("no ad behind " + view);
    }

    /**
     * Current value of a private LiveData field, null if never set.
     */
    private static Object value(Object owner, String liveDataField) throws Exception {
        Field field = owner.getClass().getDeclaredField(liveDataField);
        field.setAccessible(true);
        return ((LiveData<?>) field.get(owner)).getValue();
    }
}
