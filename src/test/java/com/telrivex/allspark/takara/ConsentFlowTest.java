/*
 * Drives SplashActivity's consent flow under Robolectric. The splash plays a 1000 ms
 * AlphaAnimation, then the agreement dialog appears, and its buttons and links lead to the main
 * web screen, a second prompt, exit, or the agreement and policy pages. The helpers launch the
 * splash and run out the fade, return the dialog only while it shows, click a dialog view and run
 * the posted work, and check the main-screen intent. The choice is read back from the default MMKV
 * under isAgreePrivacy, and a second launch checks that it is remembered.
 */
package com.telrivex.allspark.takara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvarel.qu.open.QX5WebViewActivity;
import com.telrivex.shengba.R;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the main looper for 1000 ms covers the fade, after which the dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning a dismissed dialog, so only a showing one counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs what the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMainScreenStarted(SplashActivity splash) {
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(QX5WebViewActivityNew.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("webview_mode", 0));
        assertEquals("https://home.example/", main.getStringExtra("webview_url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsAgreementWithLinksAndDefaultLabels() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        Animation fade = controller.get().findViewById(R.id.activity_splash).getAnimation();
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(1000, fade.getDuration());
        // After create alone, the fade has started but the dialog is not up yet.
        assertNull("the dialog waits for the fade", shownDialog());
        SplashActivity splash = controller.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Dialog dialog = shownDialog();
        TextView message = dialog.findViewById(R.id.tv_message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // Two link spans are expected. updateDrawState on the first must paint it
        // action_sheet_blue.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        TextPaint paint = new TextPaint();
        links[0].updateDrawState(paint);
        assertEquals(splash.getResources().getColor(R.color.action_sheet_blue), paint.getColor());
        // The builder keeps the layout's labels when it gets empty button texts, so these are the
        // layout's own labels, and the title stays gone.
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.btn_pos)).getText().toString());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.btn_neg)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeStoresConsentOpensMainScreenAndIsRemembered() {
        SplashActivity splash = launch();
        Dialog agreement = shownDialog();
        click(agreement, R.id.btn_pos);

        // The default is false, so this passes only if true was stored.
        assertTrue(MMKV.defaultMMKV().getBoolean("isAgreePrivacy", false));
        assertMainScreenStarted(splash);
        // The builder dismisses after the listener runs, so the agreement is no longer showing.
        assertFalse(agreement.isShowing());

        // Clears the dialog record so the next launch's check can't see the old dialog. With
        // consent stored, that launch goes straight to the main screen.
        ShadowDialog.reset();
        SplashActivity next = launch();
        assertNull(shownDialog());
        assertMainScreenStarted(next);
    }

    @Test
    public void declineShowsSecondPromptWhoseAgreeContinues() {
        SplashActivity splash = launch();
        click(shownDialog(), R.id.btn_neg);

        Dialog prompt = shownDialog();
        assertEquals("隐私协议提示", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.tv_title).getVisibility());
        assertEquals("同意并继续", ((TextView) prompt.findViewById(R.id.btn_pos)).getText().toString());
        assertEquals("不同意并退出", ((TextView) prompt.findViewById(R.id.btn_neg)).getText().toString());

        click(prompt, R.id.btn_pos);
        assertTrue(MMKV.defaultMMKV().getBoolean("isAgreePrivacy", false));
        assertMainScreenStarted(splash);
    }

    @Test
    public void refuseStoresFalseExitsAndAsksAgainNextLaunch() {
        SplashActivity splash = launch();
        click(shownDialog(), R.id.btn_neg);
        click(shownDialog(), R.id.btn_neg);

        // The default is true here, so only a stored false passes.
        assertFalse(MMKV.defaultMMKV().getBoolean("isAgreePrivacy", true));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowDialog.reset();
        launch();
        // A stored false does not count as consent, so the dialog comes back.
        assertTrue(shownDialog() != null);
    }

    @Test
    public void linksInBothDialogsOpenTheirPages() {
        SplashActivity splash = launch();
        assertLinksOpen(splash, shownDialog());
        click(shownDialog(), R.id.btn_neg);
        assertLinksOpen(splash, shownDialog());
    }

    private static void assertLinksOpen(SplashActivity splash, Dialog dialog) {
        TextView message = dialog.findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] urls = {"https://site.example/user-agreement.html", "https://site.example/privacy-policy.html"};
        String[] titles = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            // Each span covers its bracketed title, in order. A tap opens the plain
            // QX5WebViewActivity in mode 1 with that page and the status-bar extra false; that
            // extra's default is true, so only a stored false passes.
            assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(message);
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(QX5WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(1, page.getIntExtra("webview_mode", 0));
            assertEquals(urls[i], page.getStringExtra("webview_url"));
            assertFalse(page.getBooleanExtra("webview_support_custom_status_bar", true));
        }
    }

    @Test
    public void webScreensLoadTheirUrl() {
        // The main screen and its base class must both load webview_url into the WebView that is
        // the first child of the content frame.
        for (Class<? extends QX5WebViewActivity> screen : new Class[]{QX5WebViewActivityNew.class, QX5WebViewActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("webview_url", "https://home.example/");
            QX5WebViewActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
            WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("https://home.example/", shadowOf(webView).getLastLoadedUrl());
        }
    }
}
