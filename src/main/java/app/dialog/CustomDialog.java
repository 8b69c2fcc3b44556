/*
 * Builds a full-screen dialog whose title, content, check box, and two buttons are configured by
 * setting the public fields before the view is created. onCreateView reads those fields once: each
 * text part is shown only when its text is non-empty, and text is rendered as HTML. After layout,
 * the content padding is adjusted by line count. Taps are routed through onClick: the buttons call
 * their listeners and then dismiss. The check box toggles its selected state and reports it. A tap
 * on the backdrop container, and the back key, close the dialog only while cancelable is true.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.zalraren.imnews.mbcnews.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDialog extends DialogFragment implements View.OnClickListener {

    public ConstraintLayout container;

    public TextView titleView;

    public TextView contentView;

    public ImageView glowView;

    public TextView dateView;

    public TextView checkBoxText;

    public ImageView checkBox;

    public ImageView checkIcon;

    public TextView negativeButton;

    public TextView positiveButton;

    public View dividerView;

    /**
     * When true, today's date in the device's time zone is shown as yyyy.MM.dd.
     */
    public boolean showDate = false;

    public String title;

    public String content;

    public String checkText;

    public String negativeText;

    public String positiveText;

    public DialogInterface.OnClickListener negativeListener;

    public DialogInterface.OnClickListener positiveListener;

    /**
     * Called with the dialog, -1 as the index, and the new selected state after each toggle.
     */
    public DialogInterface.OnMultiChoiceClickListener checkListener;

    /**
     * These are set in onCreateView and may be changed again in the post-layout callback before
     * they are applied.
     */
    public int topPadding;
    public int bottomPadding;

    /**
     * Controls both the backdrop tap and the back key; buttons dismiss regardless.
     */
    public boolean cancelable = true;

    /**
     * Null and "" both give GONE, and "OK" gives VISIBLE. This lets a part be hidden simply by
     * leaving its field unset.
     */
    public final int visibilityOf(String text) {
        if (text == null) {
            return View.GONE;
        } else {
            return text.isEmpty() ? View.GONE : View.VISIBLE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The container's own click listener handles taps that no child view consumes, so it
            // acts as the dialog's backdrop.
            case R.id.container_dialog:
                if (this.cancelable) {
                    dismiss();
                }
                break;

            case R.id.tv_checkBox_dialog_content:
            case R.id.iv_dialog_check_box:
                // The selected state is the only record of the check box, and it is toggled before
                // the listener reads it.
                checkBox.setSelected(!checkBox.isSelected());

                if (checkListener != null) {
                    this.checkListener.onClick(this.getDialog(), -1, this.checkBox.isSelected());
                }
                break;

            case R.id.tv_dialog_negative:
                if (this.negativeListener != null) {
                    // The dialog is dismissed whether or not a listener is set.
                    this.negativeListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
                break;

            case R.id.tv_dialog_positive:
                if (this.positiveListener != null) {
                    this.positiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom, container, false);
        Dialog dialog = getDialog();
        // requestFeature must run before the dialog's content is set, which the fragment does
        // after onCreateView returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The decor view is laid out as if fullscreen, so the transparent window can cover the
        // status bar area.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Swallow the back key while the dialog is not cancelable.
        getDialog().setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !cancelable);

        this.container = view.findViewById(R.id.container_dialog);
        this.dividerView = view.findViewById(R.id.divider_dialog_title);
        this.titleView = view.findViewById(R.id.tv_dialog_title);
        this.contentView = view.findViewById(R.id.tv_dialog_content);
        this.glowView = view.findViewById(R.id.iv_dialog_glow);
        this.dateView = view.findViewById(R.id.tv_dialog_date);
        this.checkBoxText = view.findViewById(R.id.tv_checkBox_dialog_content);
        this.checkBox = view.findViewById(R.id.iv_dialog_check_box);
        this.checkIcon = view.findViewById(R.id.iv_dialog_check);
        this.negativeButton = view.findViewById(R.id.tv_dialog_negative);
        this.positiveButton = view.findViewById(R.id.tv_dialog_positive);

        this.container.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        this.checkBoxText.setOnClickListener(this);
        this.checkBox.setOnClickListener(this);

        contentView.setMovementMethod(new ScrollingMovementMethod());

        this.titleView.setVisibility(visibilityOf(title));
        this.titleView.setText(title);
        // The divider follows the title, so a dialog without a title shows neither.
        this.dividerView.setVisibility(titleView.getVisibility());

        this.contentView.setVisibility(visibilityOf(content));
        this.contentView.setText(htmlText(content));

        // Both sides start from the default padding; the posted block below may replace one or
        // both values.
        this.topPadding = this.bottomPadding = (int) getContext().getResources().getDimension(R.dimen.dialog_content_padding);

        // Padding depends on the laid-out line count, so it is applied after layout.
        this.contentView.post(() -> {
            // For example, five laid-out lines keep the default top padding, use the bottom
            // dimension, and show the glow. Two lines with no title use the no-title padding on
            // both sides.
            if (contentView.getLineCount() >= 4) {
                this.bottomPadding = (int) getContext().getResources().getDimension(R.dimen.dialog_content_padding_bottom);
                this.glowView.setVisibility(View.VISIBLE);
            } else {
                if (titleView.getVisibility() == View.GONE) {
                    this.topPadding = this.bottomPadding = (int) getContext().getResources().getDimension(R.dimen.dialog_content_padding_not_title);
                }
            }

            this.contentView.setPadding(0, this.topPadding, 0, this.bottomPadding);
        });

        Date date = new Date(Calendar.getInstance().getTimeInMillis());
        // The pattern is formatted in the device's default time zone, not a fixed one.
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy.MM.dd");
        String curDate = dateForm.format(date);

        this.dateView.setVisibility(this.showDate ? View.VISIBLE : View.GONE);
        this.dateView.setText(curDate);

        this.checkBox.setVisibility(visibilityOf(checkText));
        // The check icon and its label follow the check box, so an empty checkText hides all
        // three.
        this.checkIcon.setVisibility(this.checkBox.getVisibility());
        this.checkBoxText.setVisibility(this.checkBox.getVisibility());
        this.checkBoxText.setText(htmlText(checkText));

        this.negativeButton.setVisibility(visibilityOf(this.negativeText));
        this.negativeButton.setText(htmlText(this.negativeText));

        this.positiveButton.setVisibility(visibilityOf(this.positiveText));
        this.positiveButton.setText(htmlText(this.positiveText));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // The window is stretched to full width and height in onResume, after the dialog is
            // shown, so the container covers the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public final CharSequence htmlText(String html) {
        // Null becomes an empty string, so setText receives a value even for hidden views.
        return html == null ? "" : Html.fromHtml(html);
    }
}
