/*
 * Fades the splash layout in over one second and, when the fade ends, either opens the main web
 * page or asks for consent first. Consent is a boolean under "isAgreePrivacy" in the default MMKV
 * store, so it lasts across launches and reads false until set. Without it, showAgreementDialogs
 * builds two dialogs whose text holds tappable links and shows the first. The four listener
 * classes route their buttons to the on...Click methods, which store true and go on, open the
 * second dialog, or store false and finish.
 */
package com.telrivex.allspark.takara;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.telrivex.allspark.takara.dialog.PrivacyDialogBuilder;
import com.telrivex.shengba.R;
import com.norvarel.qu.open.QX5WebViewActivity;
import com.qtt.perfmonitor.trace.core.MethodBeat;
import com.tencent.mmkv.MMKV;

public class SplashActivity extends AppCompatActivity {
    /**
     * Both dialogs stay null until showAgreementDialogs runs, which happens only when the fade
     * ends without stored consent; onShowPrivacyClick relies on that order.
     */
    PrivacyDialogBuilder agreementDialog;
    PrivacyDialogBuilder privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MethodBeat.i(478);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        RelativeLayout rootView = findViewById(R.id.activity_splash);

        // Alpha goes from 0.1 to 1.0 over 1000 ms, so the layout starts almost invisible and the
        // consent check waits for the fade to end.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);

        rootView.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MethodBeat.i(49404);
                MethodBeat.o(49404);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MethodBeat.i(10);
                // A missing key reads as false, so a first launch always shows the consent dialog.
                boolean isAgreePrivacy = MMKV.defaultMMKV().getBoolean("isAgreePrivacy", false);
                if (!isAgreePrivacy) {
                    // Builds both dialogs before showing the first, so privacyDialog exists before
                    // any button can ask for it.
                    showAgreementDialogs();
                    agreementDialog.show();
                } else {
                    startMainActivity();
                }
                MethodBeat.o(10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        MethodBeat.o(478);

    }

    /**
     * 进入主页
     */
    private void startMainActivity() {
        MethodBeat.i(49547);
        Intent intent = new Intent(SplashActivity.this, QX5WebViewActivityNew.class);
        intent.putExtra("webview_mode", 2);
        intent.putExtra("webview_url", "https://home.example/");
        // Finishing right after the start removes the splash from the back stack, so Back on the
        // main page does not return here.
        startActivity(intent);
        //结束掉当前Activity
        finish();
        MethodBeat.o(49547);
    }

    /**
     * 创建用户协议弹窗和隐私协议提示弹窗
     */
    private void showAgreementDialogs() {
        MethodBeat.i(49548);
        String agreementContent = "\u3000\t请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。\n\u3000\t你可阅读《用户协议》和《隐私政策》了解详细信息。\n\u3000\t如果你同意，请点击下面按钮开始接受我们的服务。";
        String title = "隐私协议提示";
        String privacyContent = "\u3000\t进入应用前，你需先同意《用户协议》和《隐私政策》，否则将退出应用。";

        final String linkUserContent = "https://site.example/user-agreement.html";
        final String linkPrivacyContent = "https://site.example/privacy-policy.html";

        // Each link range starts at a 《 and covers six characters: 《用户协议》 and 《隐私政策》 are both six
        // long, so end lands just past the closing 》.
        SpannableString style = new SpannableString(agreementContent);
        int start = agreementContent.indexOf("《");
        int end = agreementContent.indexOf("《") + 6;
        style.setSpan(createLinkSpan(linkUserContent), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // lastIndexOf picks the second 《, the privacy title, because each text holds exactly two;
        // a text with no 《 would give -1 and an invalid range.
        int start2 = agreementContent.lastIndexOf("《");
        int end2 = agreementContent.lastIndexOf("《") + 6;
        style.setSpan(createLinkSpan(linkPrivacyContent), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString stylePrivacy = new SpannableString(privacyContent);
        start = privacyContent.indexOf("《");
        end = privacyContent.indexOf("《") + 6;
        stylePrivacy.setSpan(createLinkSpan(linkUserContent), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        start2 = privacyContent.lastIndexOf("《");
        end2 = privacyContent.lastIndexOf("《") + 6;
        stylePrivacy.setSpan(createLinkSpan(linkPrivacyContent), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The first dialog has no title and empty button labels; its negative button opens
        // privacyDialog, the only place where refusal is offered.
        agreementDialog = new PrivacyDialogBuilder(this)
                .builder()
                .setMessage(style)
                .setPositiveButton("", new AgreeClickListener(this))
                .setNegativeButton("", new ShowPrivacyClickListener(this));
        privacyDialog = new PrivacyDialogBuilder(this)
                .builder()
                .setTitle(title)
                .setMessage(stylePrivacy)
                .setPositiveButton("同意并继续", new AgreePrivacyClickListener(this))
                .setNegativeButton("不同意并退出", new RefuseClickListener(this));
        MethodBeat.o(49548);
    }

    final void onAgreeClick(View view) {
        MethodBeat.i(49553);
        // Same effect as onAgreePrivacyClick, so either agreement path makes later launches skip
        // the dialogs.
        MMKV.defaultMMKV().putBoolean("isAgreePrivacy", true);
        startMainActivity();
        MethodBeat.o(49553);
    }

    final void onShowPrivacyClick(View view) {
        MethodBeat.i(49552);
        privacyDialog.show();
        MethodBeat.o(49552);
    }

    final void onAgreePrivacyClick(View view) {
        MethodBeat.i(49551);
        MMKV.defaultMMKV().putBoolean("isAgreePrivacy", true);
        startMainActivity();
        MethodBeat.o(49551);
    }

    final void onRefuseClick(View view) {
        MethodBeat.i(49550);
        // Writes false and closes without opening the main page, so the next launch asks again.
        MMKV.defaultMMKV().putBoolean("isAgreePrivacy", false);
        finish();
        MethodBeat.o(49550);
    }

    /**
     * Each call creates a new span bound to one url, so each text gets its own span objects.
     */
    private ClickableSpan createLinkSpan(final String url) {
        MethodBeat.i(49549);
        final ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MethodBeat.i(49556);
                // Opens the linked page without finishing, so Back returns to the splash screen.
                Intent intent = new Intent(SplashActivity.this, QX5WebViewActivity.class);
                intent.putExtra("webview_mode", 1);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_support_custom_status_bar", false);
                startActivity(intent);

                MethodBeat.o(49556);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                MethodBeat.i(49557);
                // Without a call to super, only the color is set and the default link underline is
                // not applied.
                ds.setColor(getResources().getColor(R.color.action_sheet_blue));
                MethodBeat.o(49557);
            }
        };
        MethodBeat.o(49549);
        return span;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MethodBeat.at(this, hasFocus);
    }

}
