/*
 * Builds one of several alert dialogs, chosen by an integer type code. The host calls configure
 * before the fragment is shown, and onAttach keeps the context. onCreateDialog inflates a shared
 * layout, sets the title, text and buttons for that code, and may fill an ad frame. Each button
 * handler first dismisses through the DialogDismisser singleton, then finishes or recreates the
 * activity, opens a system settings screen, or presents a rewarded ad. The listener hears true
 * when the dialog is created and false when the fragment detaches; at detach, ad views are hidden,
 * ads are reloaded and held references are cleared.
 */
package com.dortevia.autoclicker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.facebook.ads.NativeAdLayout;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.ads.BannerAdManager;
import com.dortevia.autoclicker.ads.InterstitialAdManager;
import com.dortevia.autoclicker.ads.NativeAdManager;
import com.dortevia.autoclicker.ads.RewardedAdManager;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.DevLog;
import com.dortevia.autoclicker.main.MainActivity;

import java.util.Objects;

public class CustomDialogFragment extends DialogFragment {
    private boolean shown;
    private Context context;
    /**
     * Type code read by the switch in onCreateDialog. If configure is never called it stays 0,
     * which matches no case, so only the AppFlags value decides the ad frame.
     */
    private int dialogType;
    /**
     * Set by configure and cleared in onDetach right after it is told false; while null, nobody is
     * notified.
     */
    private DialogVisibilityListener stateListener;

    /**
     * Assigned only inside the ad block of onCreateDialog, so onDetach treats a non-null value as
     * proof that ads were placed in this dialog.
     */
    private FrameLayout dialogAdFrame;
    private NativeAdLayout nativeAdContainer;
    View screenWaitView;

    private void dismissDialog(DialogInterface dialog) {
        DialogDismisser.getInstance().dismissDialog(dialog);
    }

    /**
     * Must run before onCreateDialog, which reads both values. They live only in fields and not in
     * the fragment arguments, so a fragment rebuilt by the system starts with type 0 and no
     * listener.
     */
    public void configure(int type, DialogVisibilityListener listener) {
        this.dialogType = type;
        this.stateListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for inflation, the builder and the button handlers; onDetach sets it back to null.
        this.context = context;
    }

    /**
     * Create dialog.
     *
     * @param savedInstanceState unused
     * @return Dialog object
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.logDebug("Custom dialog create");
        // The listener hears true while the dialog is being built, before it actually appears on
        // screen.
        if (stateListener != null) stateListener.onVisibilityChanged(true);

        // The application context is captured for the ad managers and the dimension lookup, so
        // handlers that run later do not depend on the activity for these calls.
        final Context base = Objects.requireNonNull(context).getApplicationContext();
        // Cases can only turn this off; it decides whether the ad block after the switch runs.
        boolean showAdFrame = AppFlags.strictMode;

        shown = true;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_frag, null);
        TextView tvTitle = view.findViewById(R.id.custom_title);
        TextView tvContent = view.findViewById(R.id.tv_custom_content);
        LinearLayout llText = view.findViewById(R.id.ll_custom_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        // Only the exit dialogs (and unknown types) keep the ad frame, and only when the flag is set
        switch (dialogType) {
            //to exit, forced
            case 11:
                // OK dismisses and finishes the host, which the cast requires to be a
                // MainActivity. Cancel dismisses and passes the application context to the
                // interstitial manager.
                tvTitle.setText(R.string.st_dialog_title_exit_forced);
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        ((MainActivity) Objects.requireNonNull(context)).finish();
                    }
                });
                builder.setNegativeButton(R.string.st_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        InterstitialAdManager.maybeShow(base);
                    }
                });
                break;

            //to exit
            case 10:
                // Same buttons as type 11; only the title differs.
                tvTitle.setText(R.string.st_dialog_title_exit);
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        ((MainActivity) Objects.requireNonNull(context)).finish();
                    }
                });
                builder.setNegativeButton(R.string.st_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        InterstitialAdManager.maybeShow(base);
                    }
                });
                break;

            // app permission settings
            case 12:
                showAdFrame = false;
                tvTitle.setText(R.string.st_dialog_title_permission);
                tvContent.setText(R.string.st_dialog_contents_permission);
                tvContent.setVisibility(View.VISIBLE);
                // OK opens this app's details page in system settings, and Cancel finishes the
                // activity.
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Uri.fromParts builds a package-scheme URI naming this app, which tells
                        // the details screen which app to show.
                        intent.setData(Uri.fromParts("package", Objects.requireNonNull(context).getPackageName(), null));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.st_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        ((MainActivity) Objects.requireNonNull(context)).finish();
                    }
                });
                builder.setCancelable(false);
                break;

            //to restart the app
            case 14:
                showAdFrame = false;
                // Only a positive button is set; OK dismisses and recreates the hosting activity.
                tvTitle.setText(R.string.st_dialog_title_restart);
                tvContent.setText(R.string.st_dialog_contents_restart);
                tvContent.setVisibility(View.VISIBLE);
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        ((MainActivity) Objects.requireNonNull(context)).recreate();
                    }
                });
                builder.setCancelable(false);
                break;

            // accessibility settings
            case 13:
                showAdFrame = false;
                tvTitle.setText(R.string.st_accessbility_dialog_titile);
                // String.format inserts the app name into the message resource.
                tvContent.setText(String.format(getString(R.string.st_accessbility_dialog_message), getString(R.string.app_name)));
                tvContent.setVisibility(View.VISIBLE);
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        // Opens the general accessibility list without naming a package.
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.st_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                    }
                });
                builder.setCancelable(false);
                break;

            // overlay permission settings
            case 15:
                showAdFrame = false;
                tvTitle.setText(R.string.st_overlay_dialog_titile);
                tvContent.setText(String.format(getString(R.string.st_overlay_dialog_message), getString(R.string.app_name)));
                tvContent.setVisibility(View.VISIBLE);
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        // The overlay screen gets this app's package through a hand-built package:
                        // URI, unlike type 12, which uses Uri.fromParts.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Objects.requireNonNull(context).getPackageName()));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.st_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                    }
                });
                builder.setCancelable(false);
                break;

            // ask before showing an ad
            case 16:
            // Types 16 and 17 build the same dialog. OK passes the activity context, not the
            // application context, to present a rewarded ad.
            case 17:
                showAdFrame = false;
                tvTitle.setText(getString(R.string.st_dialog_title_show_ads));
                tvContent.setText(String.format(getString(R.string.st_dialog_contents_show_ads), getString(R.string.app_name)));
                tvContent.setVisibility(View.VISIBLE);
                builder.setPositiveButton(R.string.st_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                        RewardedAdManager.presentRewardedAd(context);
                    }
                });
                builder.setNegativeButton(R.string.st_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                    }
                });
                break;

        }

        // Reached for types 10, 11 and unmatched codes when the flag is set. The wait view and
        // frame are made visible first. If a native ad is ready, the frame wraps its content;
        // otherwise it is fixed to the banner height and a banner is placed in it.
        if (showAdFrame) {
            FrameLayout adFrame = view.findViewById(R.id.fl_adframe);
            screenWaitView = view.findViewById(R.id.screen_wait);
            nativeAdContainer = view.findViewById(R.id.native_ad_container);
            dialogAdFrame = view.findViewById(R.id.fl_adframe_dialog);
            screenWaitView.setVisibility(View.VISIBLE);
            adFrame.setVisibility(View.VISIBLE);

            if (NativeAdManager.isReady()) {
                ViewGroup.LayoutParams frameParams = adFrame.getLayoutParams();
                frameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                adFrame.setLayoutParams(frameParams);
                NativeAdManager.showNativeAd(dialogAdFrame);
            } else {
                ViewGroup.LayoutParams frameParams = adFrame.getLayoutParams();
                // getDimension returns pixels as a float, and the cast truncates, so 131.25
                // becomes 131.
                frameParams.height = (int) base.getResources()
                                        .getDimension(R.dimen.google_ads_height);
                frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                adFrame.setLayoutParams(frameParams);

                BannerAdManager.showBanner(dialogAdFrame);
            }

            // With an ad present, the text block's margins are zeroed. Start and end are also set
            // explicitly, because start/end margins from the layout take precedence over the left
            // and right values that setMargins sets.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llText.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.setMarginStart(0);
            params.setMarginEnd(0);
            llText.setLayoutParams(params);
        }

        // The inflated view replaces the default content area. The built dialog is returned to
        // DialogFragment, which shows and dismisses it.
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDetach() {
        DevLog.logDebug("Custom dialog dismissed");
        shown = false;
        Context base = Objects.requireNonNull(context).getApplicationContext();

        if(nativeAdContainer != null)
            nativeAdContainer.setVisibility(View.GONE);

        // A non-null frame means ads were placed here. The frame is hidden, then banner and native
        // ads are reloaded with the application context. Nulling the field keeps a later detach
        // from reloading again.
        if (dialogAdFrame != null){
            dialogAdFrame.setVisibility(View.GONE);
            BannerAdManager.reload(base);
            NativeAdManager.init(base);
            dialogAdFrame = null;
        }
        if (stateListener != null) {
            // The listener is told false and then dropped, so the fragment holds no reference to
            // it after detaching.
            stateListener.onVisibilityChanged(false);
            stateListener = null;
        }
        // Released so the fragment no longer holds the activity once detached.
        context = null;
        super.onDetach();
    }
}
