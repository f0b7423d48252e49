/*
 * Checks that TipDialog's default and listener-less buttons dismiss it, and that AutofitTextView
 * and AutoAjustSizeTextView shrink their text to fit the width they are laid out with. Each test
 * builds a plain Activity as context. The sizing tests call layout to give a width, and the xhdpi
 * tests rely on a density of 2, so dp values double in pixels.
 */
package com.pelvivel.tpms.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvivel.tpms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void withNoButtonSetTheDefaultButtonDismisses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With no button set, the title and right button show, the left button is gone, and
        // clicking the right button dismisses.
        new TipDialog(activity).create().show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_dialog_title).getVisibility());
        TextView button = dialog.findViewById(R.id.btn_dialog_right);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_left).getVisibility());
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsSetWithNoListenerDismissTheDialog() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each pass builds a fresh dialog, because the previous one was dismissed by its click.
        for (int id : new int[] { R.id.btn_dialog_right, R.id.btn_dialog_left }) {
            new TipDialog(activity).create().setPositiveButton("Yes", null).setNegativeButton("No", null).show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void anAutofitTextViewShrinksATooLongText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A null AttributeSet leaves the view on its default sizes. The width comes from layout
        // before setText, which gives the sizing something to fit into.
        AutofitTextView view = new AutofitTextView(activity, null);
        view.setMaxLines(1);
        view.layout(0, 0, 100, 60);
        float before = view.getTextSize();
        // Far too long for one line at 100 pixels, so the size must fall below its starting value.
        view.setText("0123456789012345678901234567890123456789012345678901234567890123456789"
                + "0123456789012345678901234567890123456789");
        assertTrue(view.getTextSize() < before);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anAutofitTextViewFitsUpToItsConfiguredMaximumInPixels() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // At xhdpi, 40dp is 80 pixels, so the short text "12" in a 50-pixel width grows to exactly
        // 80 and no further.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxTextSize, "40dp").build();
        AutofitTextView view = new AutofitTextView(activity, attrs);
        view.setMaxLines(1);
        view.layout(0, 0, 50, 60);
        view.setText("12");
        assertEquals(80f, view.getTextSize(), 0.01f);
        view.setText("0123456789012345678901234567890123456789012345678901234567890123456789");
        assertTrue(view.getTextSize() < 80f);
    }

    @Test
    public void anAutofitTextViewWithMoreLineBreaksThanLinesTakesItsMinimum() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AutofitTextView view = new AutofitTextView(activity, null);
        view.setMaxLines(2);
        view.layout(0, 0, 100, 60);
        // Three lines cannot fit into a maximum of two, so the size is expected to drop straight
        // to 8 pixels.
        view.setText("1\n2\n3");
        assertEquals(8f, view.getTextSize(), 0.01f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anAutoAjustSizeTextViewKeepsAFittingSizeAndShrinksATooLongText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AutoAjustSizeTextView view = new AutoAjustSizeTextView(activity, null);
        float start = view.getTextSize();
        // Here text comes before layout, so the size is set at layout time: 1000 pixels keeps the
        // start size for the short text, and 50 pixels forces the long text smaller.
        view.setText("-- -- --");
        view.layout(0, 0, 1000, 60);
        assertEquals(start, view.getTextSize(), 0.01f);
        view.setText("12 34 56 12 34 56 12 34 56 12 34 56 12 34 56 12 34 56 12 34 56 12 34 56 12 34 56");
        view.layout(0, 0, 50, 60);
        assertTrue(view.getTextSize() < start);
    }
}
