/*
 * Builds dialogs from one shared layout with an optional title, message, custom view and up to two
 * buttons, all in the app's Dialog style. CustomDialogBuilder collects each part through chained
 * setters, then create or createHidingPositive inflates the layout. Each part that was set is
 * filled in, and each part left null is hidden or removed. A button calls the caller's listener
 * with the dialog and its button constant, or just dismisses the dialog when no listener was
 * given. After building, setPositiveButtonText can relabel the positive button, and
 * EmptyClickListener is a listener that does nothing.
 */
package com.yy.yyudbsec.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;

/**
 * CustomDialog class
 * <p/>
 * this Dialog is defined and used by application.
 * including proprietary style and binding features
 * Can make the dialog with custom view.
 */
public class CustomDialog extends Dialog {

    /**
     * Takes a theme style resource; both builder methods pass the Dialog style from the app's
     * resources.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Looks the button up in the dialog's current content, so it only finds it after a builder has
     * set the content view. It changes only the label, not the click listener, so it can relabel
     * the button while the dialog is open.
     */
    public void setPositiveButtonText(CharSequence text) {
        Button positiveBtn = (Button) this.findViewById(R.id.custom_dlg_positive_btn);
        positiveBtn.setText(text);
    }

    /**
     * CustomDialogbuilder class
     * <p/>
     * normal dialog builder
     * usage: provide a builer to crate dialog
     */
    public static class CustomDialogBuilder {
        /**
         * Used to resolve string resources in the Res setters, to get the inflater in create, and
         * as the context of every dialog built, so it must stay usable until create has run.
         */
        private Context context;

        /**
         * Each of these is optional; a null value makes create hide or remove the matching part of
         * the layout instead of showing it empty.
         */
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private View customView;

        /**
         * A null listener leaves the button to dismiss the dialog on click. A non-null listener
         * replaces that behaviour entirely, so it has to dismiss the dialog itself if the dialog
         * should close.
         */
        private OnClickListener negativeListener;
        private OnClickListener positiveListener;

        private int gravity = 0; // use field value of message TextView if this is
        // not set.
        private boolean cancelable = false;
        /**
         * When true, the message TextView gets a link movement method so links in a spanned
         * message respond to taps; it has no effect when no message is set.
         */
        private boolean linkMovementEnabled = false;
        // internal use
        Button positiveButton = null;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each setter stores one value and returns this builder for chaining. The last call for a
         * part wins, so setTitleRes and setTitle overwrite each other, and so do the paired
         * message and button setters.
         */
        public CustomDialogBuilder setTitleRes(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public CustomDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setMessageRes(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public CustomDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Sets text and listener together; passing a null listener keeps the default of dismissing
         * on click.
         */
        public CustomDialogBuilder setPositiveButtonRes(int textId,
                                                        OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(CharSequence text,
                                                     OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * The negative button has only this resource-id form; the text is resolved now through the
         * builder's context.
         */
        public CustomDialogBuilder setNegativeButtonRes(int textId,
                                                        OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        /**
         * The view is attached to the dialog's layout in create and gets a parent there. Android
         * refuses to add a view that already has a parent, so one view can serve only one built
         * dialog.
         */
        public CustomDialogBuilder setCustomView(View view) {
            customView = view;
            return this;
        }

        /**
         * Takes Gravity flags, such as Gravity.CENTER, that are applied to the message text.
         */
        public CustomDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Governs both the back key and touches outside the dialog, because create passes it to
         * setCancelable and setCanceledOnTouchOutside. The default of false leaves only the
         * buttons or code able to close the dialog.
         */
        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder setLinkMovementEnabled(
                boolean linkMovementEnabled) {
            this.linkMovementEnabled = linkMovementEnabled;
            return this;
        }

        /**
         * Builds a fresh, unshown dialog from the values held now, and the caller shows it. Each
         * call also overwrites positiveButton with the new dialog's button.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            // With no parent at inflation, the root's own layout width and height are not applied;
            // the params given to addContentView make it fill the width and wrap its height.
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            TextView tt = (TextView) layout.findViewById(R.id.custom_dlg_title);
            // With no title, the title view is removed from its parent rather than hidden. The
            // cast requires the title's parent in the layout to be a LinearLayout.
            if (title != null) {
                tt.setText(title);
            } else {
                ((LinearLayout) tt.getParent()).removeView(tt);
            }
            // set the content message
            TextView mm = (TextView) layout.findViewById(R.id.custom_dlg_message);
            // Without a message, the whole content panel is hidden, not just the text view, so no
            // empty space is left for it.
            if (message != null) {
                mm.setText(message);
                if (linkMovementEnabled)
                    mm.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                layout.findViewById(R.id.custom_dlg_contentPanel).setVisibility(
                        View.GONE);
            }

            // message view in center or not.
            if (gravity != 0) {
                mm.setGravity(gravity);
            }

            // The separator between the two buttons is hidden as soon as either button is hidden,
            // so it is only seen with both buttons present.
            View verticalLine = layout.findViewById(R.id.sep_vertical);

            // set the confirm button
            positiveButton = (Button) layout.findViewById(R.id.custom_dlg_positive_btn);
            Button negativeButton = (Button) layout
                    .findViewById(R.id.custom_dlg_negative_btn);
            // Example: with text and a listener, a click calls listener.onClick(dialog,
            // BUTTON_POSITIVE) and the dialog stays open. With text and no listener, a click
            // dismisses it. With no text, the button and the separator are gone.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    positiveButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                } else {
                    positiveButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                // Mirrors the positive button, passing DialogInterface.BUTTON_NEGATIVE to the
                // listener.
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                } else {
                    negativeButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }

            /*
             * if custom view is set, it would be insert into content view
			 */
            if (customView != null) {
                // The custom view fills the frame in both directions; without one, the whole
                // custom panel is hidden.
                FrameLayout cc = (FrameLayout) layout
                        .findViewById(R.id.custom_dlg_custom);
                cc.addView(customView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                layout.findViewById(R.id.custom_dlg_customPanel).setVisibility(
                        View.GONE);
            }
            dialog.setContentView(layout);
            // to set dialog cancleable or not.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * Follows the same steps as create, except that the positive button is hidden right after
         * lookup and nothing later shows it. Any positive text and listener are still applied to
         * the hidden button, so only the negative button can be seen.
         */
        public CustomDialog createHidingPositive() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            TextView tt = (TextView) layout.findViewById(R.id.custom_dlg_title);
            if (title != null) {
                tt.setText(title);
            } else {
                ((LinearLayout) tt.getParent()).removeView(tt);
            }
            // set the content message
            TextView mm = (TextView) layout.findViewById(R.id.custom_dlg_message);
            if (message != null) {
                mm.setText(message);
                if (linkMovementEnabled)
                    mm.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                layout.findViewById(R.id.custom_dlg_contentPanel).setVisibility(
                        View.GONE);
            }

            // message view in center or not.
            if (gravity != 0) {
                mm.setGravity(gravity);
            }

            View verticalLine = layout.findViewById(R.id.sep_vertical);

            // set the confirm button
            positiveButton = (Button) layout.findViewById(R.id.custom_dlg_positive_btn);

            // Hidden before the text checks; the branches below only set text, listeners or GONE,
            // so the button stays hidden.
            positiveButton.setVisibility(View.GONE);

            Button negativeButton = (Button) layout
                    .findViewById(R.id.custom_dlg_negative_btn);
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    positiveButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                } else {
                    positiveButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                } else {
                    negativeButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }

            /*
             * if custom view is set, it would be insert into content view
			 */
            if (customView != null) {
                FrameLayout cc = (FrameLayout) layout
                        .findViewById(R.id.custom_dlg_custom);
                cc.addView(customView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                layout.findViewById(R.id.custom_dlg_customPanel).setVisibility(
                        View.GONE);
            }
            dialog.setContentView(layout);
            // to set dialog cancleable or not.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }

    /**
     * Does nothing on click. Because create keeps the default dismiss only when the listener is
     * null, passing this gives a button that neither acts nor closes the dialog.
     */
    public static class EmptyClickListener implements
            DialogInterface.OnClickListener {
        private Bundle extras = new Bundle();

        public EmptyClickListener() {
            super();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
}
