/*
 * Stand-in for the Android-Privacy-Policy library's PrivacyPolicyDialog (net.khirr), which is not
 * served. It shows an AlertDialog with the title, the policy lines and the terms subtitle (with
 * links to the terms and privacy pages), an Accept and a Cancel button, and reports the choice.
 * Once accepted, that is remembered in SharedPreferences and a later show() only calls
 * onAccept(false).
 */
package net.khirr.android.privacypolicy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialog {

    public interface OnClickListener {
        void onCancel();

        void onAccept(boolean isFirstTime);
    }

    private static final String PREFS = "netKhirrPolicies";
    private static final String KEY_ACCEPTED = "accepted";

    private final AppCompatActivity activity;
    private final String termsOfServiceUrl;
    private final String privacyPolicyUrl;
    private final List<String> lines = new ArrayList<>();
    private OnClickListener onClickListener;
    private AlertDialog dialog;
    private String title = "Terms of Service";
    private String termsOfServiceSubtitle = "";
    private int titleTextColor = Color.BLACK;
    private int acceptButtonColor = Color.BLACK;

    public PrivacyPolicyDialog(AppCompatActivity activity, String termsOfServiceUrl, String privacyPolicyUrl) {
        this.activity = activity;
        this.termsOfServiceUrl = termsOfServiceUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void addPoliceLine(String line) {
        lines.add(line);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /** The dialog last shown, or null when show() found the policies already accepted. */
    public AlertDialog getDialog() {
        return dialog;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setAcceptButtonColor(int color) {
        acceptButtonColor = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTermsOfServiceSubtitle(String subtitle) {
        termsOfServiceSubtitle = subtitle;
    }

    public void show() {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ACCEPTED, false)) {
            if (onClickListener != null) onClickListener.onAccept(false);
            return;
        }
        StringBuilder html = new StringBuilder();
        for (String line : lines) {
            html.append(line).append("<br><br>");
        }
        html.append(termsOfServiceSubtitle
                .replace("{accept}", "Accept")
                .replaceAll("\\{terms\\}(.*?)\\{/?terms\\}", "<a href=\"" + termsOfServiceUrl + "\">$1</a>")
                .replaceAll("\\{privacy\\}(.*?)\\{/?privacy\\}", "<a href=\"" + privacyPolicyUrl + "\">$1</a>"));

        TextView titleView = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setTextSize(20);
        titleView.setTextColor(titleTextColor);
        titleView.setText(title);

        dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setMessage(Html.fromHtml(html.toString()))
                .setCancelable(false)
                .setPositiveButton("Accept", (d, which) -> {
                    prefs.edit().putBoolean(KEY_ACCEPTED, true).apply();
                    if (onClickListener != null) onClickListener.onAccept(true);
                })
                .setNegativeButton("Cancel", (d, which) -> {
                    if (onClickListener != null) onClickListener.onCancel();
                })
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(acceptButtonColor);
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) message.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
