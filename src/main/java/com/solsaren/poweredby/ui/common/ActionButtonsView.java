/*
 * The three TextViews are created as primary, secondary and tertiary inside one LinearLayout. The
 * setters only store values and refreshUI pushes them into the views, so orientation, texts and
 * outline show after a refreshUI call. Click handlers, though, are looked up when a button is
 * clicked, so a newly set handler works at once. The primary button is filled with the primary
 * color and has white text; the other two are outlined and use that color for their text.
 */
package com.solsaren.poweredby.ui.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solsaren.poweredby.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Up to three stacked (or side by side) buttons of a modal. A button shows only once it has a
 * text; texts, handlers and orientation take effect on {@link #refreshUI()}. Java, so Kotlin
 * callers can use both the property and the setter forms.
 */
public class ActionButtonsView extends FrameLayout {

    /**
     * In HORIZONTAL each visible button gets an equal share of the width; in VERTICAL each spans
     * the full width.
     */
    public enum Orientation { HORIZONTAL, VERTICAL }

    private final LinearLayout container;
    private final TextView primaryButton;
    private final TextView secondaryButton;
    private final TextView tertiaryButton;

    private Orientation orientation = Orientation.VERTICAL;
    private String primaryButtonText;
    private String secondaryButtonText;
    private String tertiaryButtonText;
    private Function0<Unit> onPrimaryButtonClick;
    private Function0<Unit> onSecondaryButtonClick;
    private Function0<Unit> onTertiaryButtonClick;
    /**
     * Defaults to true; set to false, refreshUI removes the secondary button's background.
     */
    private boolean shouldApplyOutline = true;

    public ActionButtonsView(Context context) {
        this(context, null);
    }

    public ActionButtonsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Each lambda reads its handler field at click time rather than capturing the value it has
        // now.
        primaryButton = addButton(() -> onPrimaryButtonClick);
        secondaryButton = addButton(() -> onSecondaryButtonClick);
        tertiaryButton = addButton(() -> onTertiaryButtonClick);
        // Every text is still null here, so this first pass hides all three buttons.
        refreshUI();
    }

    /**
     * Gives a button's click listener the handler current at click time.
     */
    private interface HandlerSource { Function0<Unit> get(); }

    private TextView addButton(HandlerSource handler) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // 14 dp of padding on every side; at a density of 2 this is 28 px.
        int padding = dp(14);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> {
            Function0<Unit> click = handler.get();
            // A button with no handler ignores clicks.
            if (click != null) click.invoke();
        });
        container.addView(button);
        return button;
    }

    /**
     * Applies the current orientation, texts and styles to the buttons.
     */
    public void refreshUI() {
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        container.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Looked up on each refresh from R.color.dosh_core_primary, so the buttons follow the
        // resources of the current context.
        int primary = ContextCompat.getColor(getContext(), R.color.dosh_core_primary);
        bind(primaryButton, primaryButtonText, horizontal, primary, true);
        bind(secondaryButton, secondaryButtonText, horizontal, primary, false);
        bind(tertiaryButton, tertiaryButtonText, horizontal, primary, false);
        // Runs after the binds because bind sets a new background every time; done first, it would
        // be undone.
        if (!shouldApplyOutline) secondaryButton.setBackground(null);
    }

    private void bind(TextView button, String text, boolean horizontal, int color, boolean filled) {
        button.setText(text);
        // A null or empty text hides the button with GONE, so it takes no space in either
        // orientation.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // In the horizontal case width 0 with weight 1 splits the row equally among the visible
        // buttons, e.g. two visible buttons get half each.
        LinearLayout.LayoutParams params = horizontal
            ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        button.setLayoutParams(params);
        GradientDrawable background = new GradientDrawable();
        // The 24 dp radius gives the buttons rounded ends.
        background.setCornerRadius(dp(24));
        if (filled) {
            background.setColor(color);
            button.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            // Color 0 is a fully transparent fill, leaving only the 1 dp stroke.
            background.setColor(0);
            background.setStroke(dp(1), color);
            button.setTextColor(color);
        }
        button.setBackground(background);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; 14 dp at a density of 2.625 is 36.75, giving 37 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public Orientation getOrientation() { return orientation; }
    /**
     * Stored only; refreshUI applies it.
     */
    public void setOrientation(Orientation orientation) { this.orientation = orientation; }

    public String getPrimaryButtonText() { return primaryButtonText; }
    public void setPrimaryButtonText(String text) { primaryButtonText = text; }

    public String getSecondaryButtonText() { return secondaryButtonText; }
    public void setSecondaryButtonText(String text) { secondaryButtonText = text; }

    public String getTertiaryButtonText() { return tertiaryButtonText; }
    public void setTertiaryButtonText(String text) { tertiaryButtonText = text; }

    public Function0<Unit> getOnPrimaryButtonClick() { return onPrimaryButtonClick; }
    public void setOnPrimaryButtonClick(Function0<Unit> click) { onPrimaryButtonClick = click; }

    public Function0<Unit> getOnSecondaryButtonClick() { return onSecondaryButtonClick; }
    public void setOnSecondaryButtonClick(Function0<Unit> click) { onSecondaryButtonClick = click; }

    public Function0<Unit> getOnTertiaryButtonClick() { return onTertiaryButtonClick; }
    public void setOnTertiaryButtonClick(Function0<Unit> click) { onTertiaryButtonClick = click; }

    /**
     * Whether the secondary button keeps its outline (true unless set otherwise).
     */
    public void setShouldApplyOutline(boolean apply) { shouldApplyOutline = apply; }
}
