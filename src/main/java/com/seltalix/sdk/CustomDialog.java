/*
 * The Builder collects the title, button texts and listeners and an optional image, and create()
 * inflates the custom_dialog layout, looking up each view id by name through ResUtils. create()
 * fills the views and makes each of the three controls dismiss the dialog before calling its own
 * listener or callback. Texts and the image are read when create() runs. The button listeners are
 * Builder fields read when the button is clicked, so a setter called after create() still changes
 * which listener runs.
 */
package com.seltalix.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ResUtils;

/**
 * The exit dialog: a title, an optional ad image, the market (negative) and exit (positive)
 * buttons, and a close view that dismisses it without a choice.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private Bitmap image;
        private View.OnClickListener imageListener;
        /**
         * Used only to scale the image's height; it stays 0 unless setImageContent is called.
         */
        private int widthPixels;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setImageContent(Bitmap image, View.OnClickListener listener, int widthPixels) {
            this.image = image;
            this.imageListener = listener;
            this.widthPixels = widthPixels;
            return this;
        }

        public CustomDialog create(final CannelCallback cannelCallback) {
            final CustomDialog dialog = new CustomDialog(context);
            // The window feature has to be requested before setContentView at the end of this
            // method, because Android refuses feature requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "custom_dialog", "layout"), null);

            ((TextView) layout.findViewById(ResUtils.getResId(context, "dialog_title", "id"))).setText(title);

            // Without an image the image view keeps whatever visibility the layout gives it, and
            // no click listener is attached.
            if (image != null) {
                ImageView imageView = (ImageView) layout.findViewById(ResUtils.getResId(context, "dialog_image", "id"));
                imageView.setImageBitmap(image);
                // Height keeps the image's aspect ratio at the given width, in integer arithmetic:
                // widthPixels 600 with a 300x150 image gives 600*150/300 = 300. Math.max(1, …)
                // stops a zero-width bitmap from dividing by zero.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels * image.getHeight() / Math.max(1, image.getWidth())));
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(imageListener);
            }

            Button negative = (Button) layout.findViewById(ResUtils.getResId(context, "dialog_negative", "id"));
            negative.setText(negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed first, then the listener gets this dialog and
                    // BUTTON_NEGATIVE; with no listener the click only closes it.
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            Button positive = (Button) layout.findViewById(ResUtils.getResId(context, "dialog_positive", "id"));
            positive.setText(positiveText);
            positive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            // The close view gives no button code: it dismisses and then calls the callback passed
            // to create(), which may be null.
            layout.findViewById(ResUtils.getResId(context, "dialog_close", "id")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cannelCallback != null) {
                        cannelCallback.cannel();
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
