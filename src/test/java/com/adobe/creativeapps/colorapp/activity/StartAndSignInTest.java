/*
 * Exercises the launch path and sign-in under Robolectric: the launcher's end-of-life screen, the
 * splash that routes by sign-in state, the three-page tour, the cloud fetch after sign-in, and the
 * login screen. Every test starts signed out with the csdk.clouds system property cleared. The
 * tour test sets that property to control how many clouds sign-in finds. Activities are opened
 * through TestSupport.open together with the opened list, and closeAll hands that list to
 * TestSupport.destroyAll after each test.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.switchToCapture.GatherSubAppsEOLActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.adobe.creativeapps.colorapp.TestSupport.assertNextStarted;
import static com.adobe.creativeapps.colorapp.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher, the tour with sign-in and the cloud branches, and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    /**
     * Controllers of the activities opened during one test, kept for teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signedOut() {
        // The property is JVM-wide, so it is cleared both before and after each test to stop one
        // test's cloud list from reaching another.
        System.clearProperty("csdk.clouds");
        TestSupport.signOut();
    }

    @After
    public void closeAll() {
        TestSupport.destroyAll(opened);
        System.clearProperty("csdk.clouds");
    }

    @Test
    public void startFromLauncherReachesTourSignedOutAndCameraSignedIn() throws Exception {
        // Signed out, the splash leads to the tour. After signing in, the same path leads to the
        // camera screen.
        assertTrue(open(opened, startThroughSplash()) instanceof ColorAppTourActivity);
        TestSupport.signIn();
        assertTrue(open(opened, startThroughSplash()) instanceof CameraCaptureActivity);
    }

    @Test
    public void endOfLifeScreenShowsPictureAndButtonsAndOpensStore() throws Exception {
        // The package's launch intent opens the end-of-life screen first, not the splash.
        Activity eol = open(opened, launcherIntent());
        assertTrue(eol instanceof GatherSubAppsEOLActivity);
        ImageView picture = (ImageView) eol.findViewById(R.id.interStaticImage);
        assertTrue(picture.isShown());
        assertNotNull(picture.getDrawable());
        assertTrue(eol.findViewById(R.id.noThanksButton).isShown());
        View store = eol.findViewById(R.id.playStoreImg);
        assertTrue(store.isShown());
        store.performClick();
        Intent intent = shadowOf(eol).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store button requests the store page of the listed package through a market: URI.
        assertEquals(Uri.parse("market://details?id=com.adobe.creativeapps.gather"), intent.getData());

        // With checkActivities on, Robolectric throws when no activity resolves the intent. The
        // second click must cope with that, and the screen must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // a device with no store app
        store.performClick();
        assertFalse(eol.isFinishing());
    }

    @Test
    public void tourPagesSwipeWithIndicatorFollowing() throws Exception {
        Activity tour = open(opened, new Intent(RuntimeEnvironment.getApplication(), ColorAppTourActivity.class));
        ViewPager pager = (ViewPager) tour.findViewById(R.id.tourPager);
        int[] headers = {R.string.app_tour_page_one_header, R.string.app_tour_page_two_header, R.string.app_tour_page_three_header};
        int[] dots = {R.id.tourFirstPageIndicator, R.id.tourSecondPageIndicator, R.id.tourThirdPageIndicator};
        // On each of the three pages the test checks the index, the header and that only the
        // matching dot is white, then swipes on.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
            // which is how the current page's fragment is found.
            View shown = ((FragmentActivity) tour).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tourPager + ":" + page).getView();
            assertEquals(tour.getString(headers[page]), ((TextView) shown.findViewById(R.id.tourHeader)).getText().toString());
            for (int dot = 0; dot < 3; dot++) {
                GradientDrawable d = (GradientDrawable) ((ImageView) tour.findViewById(dots[dot])).getDrawable();
                // A dot's fill is white (0xFFFFFFFF) exactly when it belongs to the current page.
                // For example, on page 1 only the second dot is white.
                assertEquals(dot == page, d.getColor().getDefaultColor() == 0xFFFFFFFF);
            }
            // The swipe on the last page has nowhere to go, so the pager stays at index 2.
            swipeLeft(pager);
        }
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void tourSignInFetchesCloudsNoneOneOrSeveral() throws Exception {
        Intent tourIntent = new Intent(RuntimeEnvironment.getApplication(), ColorAppTourActivity.class);
        Activity tour = open(opened, tourIntent);

        // No cloud: the access-required dialog; its button signs out and the tour is usable again.
        System.setProperty("csdk.clouds", "");
        // The login button starts sign-in; with the property empty, no cloud is found.
        tour.findViewById(R.id.tourActivityLoginBtn).performClick();
        TestSupport.idle();
        // The latest dialog is the support-library AlertDialog that holds the no-cloud message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(tour.getString(R.string.no_cloud_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        // The fetching-cloud indicator is hidden again afterwards, so the tour is not left
        // waiting.
        assertEquals(View.GONE, tour.findViewById(R.id.fetching_cloud).getVisibility());

        // One cloud: sign-up leads straight to the camera screen.
        System.setProperty("csdk.clouds", "Creative Cloud");
        // Sign-up goes through the same cloud fetch; with one cloud there is nothing to choose.
        tour.findViewById(R.id.tourActivitySignUpBtn).performClick();
        TestSupport.idle();
        assertNextStarted(CameraCaptureActivity.class);
        assertTrue(tour.isFinishing());

        // Several clouds: the cloud picker in its special mode, with those clouds.
        TestSupport.signOut();
        // The names are comma-separated, and a :private suffix marks a private cloud, as the name
        // rebuilding below expects.
        System.setProperty("csdk.clouds", "Alpha,Beta:private");
        // A fresh tour is needed, since the previous one finished.
        tour = open(opened, tourIntent);
        tour.findViewById(R.id.tourActivityLoginBtn).performClick();
        TestSupport.idle();
        Intent picker = assertNextStarted(CloudPickerActivity.class);
        assertTrue(picker.getBooleanExtra(CloudPickerActivity.SPECIAL_CASE, false));
        List<String> names = new ArrayList<>();
        // The fetched clouds are cached in AppController.mCachedCloudList. Rebuilding the
        // name:private strings from that cache must give back the order and privacy set in the
        // property.
        for (AdobeCloud cloud : AppController.mCachedCloudList) {
            names.add(cloud.getName() + (cloud.isPrivateCloud() ? ":private" : ""));
        }
        assertEquals(List.of("Alpha", "Beta:private"), names);
    }

    @Test
    public void loginScreenSignsInOrUpAndShowsMenu() throws Exception {
        Intent login = new Intent().setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        // The login screen is started by class name, and the package manager must resolve it, so
        // it has to be declared in the manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(login, 0));
        Activity screen = open(opened, login);
        // The action bar is a platform Toolbar. Its framework action_bar id is looked up at
        // runtime because it is not public in android.R.
        Toolbar bar = (Toolbar) screen.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        assertEquals(screen.getString(R.string.action_settings), bar.getMenu().findItem(R.id.action_settings).getTitle().toString());
        // clickMenuItem returns true when the settings item was handled.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
        // Sign-in and sign-up each run from a signed-out start, and each must authenticate and
        // move to the camera screen.
        for (int label : new int[] {R.string.sign_in, R.string.sign_up}) {
            TestSupport.signOut();
            screen = open(opened, login);
            // The button is found by its text, searching down from the decor view.
            buttonLabelled(screen.getWindow().getDecorView(), screen.getString(label)).performClick();
            TestSupport.idle();
            assertTrue(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
            assertNextStarted(CameraCaptureActivity.class);
        }
    }

    /** The launcher, its "no thanks" button, then SplashActivity (which closes); returns where the splash leads. */
    private Intent startThroughSplash() throws Exception {
        Activity eol = open(opened, launcherIntent());
        eol.findViewById(R.id.noThanksButton).performClick();
        Activity splash = open(opened, assertNextStarted(SplashActivity.class));
        assertTrue(splash.isFinishing());
        // The splash's started intent is its routing decision, and it is returned for the caller
        // to open.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * This is the intent the launcher itself would use, so the test starts at whatever the
     * manifest's launcher entry points to.
     */
    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Depth-first search that checks a view before its children, and children in index order. It
     * returns the first Button whose text equals label, or null if there is none.
     */
    private static Button buttonLabelled(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = buttonLabelled(((ViewGroup) view).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Fakes a drag from 90% to 10% of the width at mid-height: down, then five moves 10 ms apart,
     * then up at 60 ms. For example, a width of 1000 gives x values of 900, then 740, 580, 420,
     * 260 and 100.
     */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, from = v.getWidth() * 0.9f, to = v.getWidth() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        // Runs the main looper one second ahead so the pager finishes settling on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
