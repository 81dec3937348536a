/*
 * Assembles one consent dialog from the dialog_privacy layout. builder() inflates the layout,
 * keeps its title, message and two buttons, and wraps the view in a Dialog. The setters then fill
 * those views and return the same builder for chaining, and show() displays the dialog. Each
 * button click runs the caller's listener and then dismisses the dialog, so callers don't dismiss
 * it themselves.
 */
package com.telrivex.allspark.takara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telrivex.shengba.R;

/**
 * Builds the consent dialogs. builder() must run first; an empty button text keeps the layout's
 * label, and the title stays hidden until one is set.
 */
public class PrivacyDialogBuilder {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public PrivacyDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a fresh view tree and Dialog, replacing the ones that the setters and show()
     * work on.
     */
    public PrivacyDialogBuilder builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        titleView = view.findViewById(R.id.tv_title);
        messageView = view.findViewById(R.id.tv_message);
        positiveButton = view.findViewById(R.id.btn_pos);
        negativeButton = view.findViewById(R.id.btn_neg);
        dialog = new Dialog(context);
        // Has to come before setContentView, because Android refuses window features once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public PrivacyDialogBuilder setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public PrivacyDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        // Without it the ClickableSpans in the message don't take taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public PrivacyDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public PrivacyDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    /**
     * Shared by both buttons. The caller's listener runs before dismiss, so the listener still
     * sees this dialog on screen.
     */
    private PrivacyDialogBuilder setButton(Button button, String text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
