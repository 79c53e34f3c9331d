/*
 * Drives the main screen: two permission checkboxes, a start button, a swipeable single-column
 * list of saved items, and optional ads. It acts as the view for a TasksPresenter. Clicks, swipes
 * and snackbar actions go to the presenter, which calls back to show or hide the start button and
 * to start, bind, unbind or stop MainService. Permission flags are re-read in onResume and pushed
 * into the checkboxes. Their shared listener either opens an instruction dialog or updates the
 * presenter's ads flag and the face icon. setPresenter must run before onViewCreated, and
 * setSelectionState before bindPremiumState, because both fields are dereferenced there without
 * checks.
 */
package com.dortevia.autoclicker.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.snackbar.Snackbar;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.billing.BillingController;
import com.dortevia.autoclicker.billing.SelectionState;
import com.dortevia.autoclicker.billing.ui.SubFragment;
import com.dortevia.autoclicker.ads.BannerAd;
import com.dortevia.autoclicker.ads.BannerAdManager;
import com.dortevia.autoclicker.ads.InterstitialAdManager;
import com.dortevia.autoclicker.ads.NativeAdManager;
import com.dortevia.autoclicker.ads.RewardedAdManager;
import com.dortevia.autoclicker.ui.dialog.CustomDialogFragment;
import com.dortevia.autoclicker.ui.dialog.DialogVisibilityListener;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.main.adapter.AdapterContracts;
import com.dortevia.autoclicker.main.adapter.SavedItemsAdapter;
import com.dortevia.autoclicker.service.ServiceCallback;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.ComponentUtils;
import com.dortevia.autoclicker.util.DevLog;
import com.dortevia.autoclicker.util.PermissionHelper;
import com.dortevia.autoclicker.service.MainService;

import java.util.List;
import java.util.Objects;

/**
 * Main Fragment for the AutoClicker application.
 * Handles UI controls, service management, and ad display.
 */
public class MainFragment extends Fragment
        implements BillingController,
        DialogVisibilityListener,
        TasksContract.TasksView,
        SwipeActionCallback.SwipeListener,
        ServiceCallback {

    /**
     * Set in onAttach and cleared in onDetach. Most uses wrap it in Objects.requireNonNull, so
     * calling those methods while detached throws NullPointerException.
     */
    private Context context;
    private ImageButton startButton;
    private MaterialCheckBox overlayCheckBox;
    private MaterialCheckBox accessibilityCheckBox;
    
    /**
     * Both animations are loaded in onCreateView. The shrink animation's listener hides the start
     * button when the animation ends.
     */
    private Animation growAnimation;
    private Animation shrinkAnimation;
    
    private SelectionState selectionState;
    /**
     * Declared as SortableView but created as a SavedItemsAdapter in onViewCreated, and cast back
     * to that class wherever adapter-specific calls are needed.
     */
    private AdapterContracts.SortableView savedItemsAdapter;
    /**
     * Used without a null check in onViewCreated, in click listeners and in onDataChanged, so it
     * must be set through setPresenter before the view is created.
     */
    private TasksContract.TasksPresenter presenter;
    /**
     * Assigned only in bindPremiumState. Calling hasItems before that throws NullPointerException.
     */
    private TasksContract.PremiumStateProvider itemRepository;

    private RecyclerView savedList;
    private CoordinatorLayout mainLayout;
    private ImageView mainIcon;
    
    // Ad management
    private BannerAdManager bannerAds;
    /**
     * These ad fields stay null unless AppFlags.strictMode is on in onViewCreated, which is why
     * each lifecycle method checks them for null.
     */
    private RewardedAdManager rewardAds;
    private InterstitialAdManager interstitialAds;
    private BannerAd adView;
    private NativeAdManager adLoader;

    // State flags
    private boolean hasOverlayPermission = false;
    /**
     * showSkyButton does nothing unless both this flag and hasOverlayPermission are true.
     */
    private boolean hasAccessibilityPermission = false;
    /**
     * Updated by the dialog through onVisibilityChanged and read by onOpenRequested.
     */
    private boolean dialogShowing = false;
    private SubFragment subFragment;
    /**
     * Becomes true after updateServiceRequest(true). From then on, every onStart requests
     * permissions again.
     */
    private boolean serviceRequested = false;

    /**
     * Creates a new instance of MainFragment.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        // A retained instance keeps fields such as presenter and selectionState across
        // configuration changes. Views are still rebuilt in onCreateView.
        fragment.setRetainInstance(true);
        return fragment;
    }

    private boolean isSubFragmentShown() {
        // False when the sub-fragment has never been created.
        return subFragment != null && subFragment.isShown();
    }

    private void onStatusChanged(boolean isActive) {
    }
    
    /**
     * A happy face is shown only when the caller passes true, which the checkbox listener does
     * only when both permissions are held.
     */
    private void updateFaceIcon(boolean happy) {
        if (happy)
            mainIcon.setImageDrawable(Objects.requireNonNull(context).getDrawable(R.drawable.ic_round_sentiment_satisfied_24px));
        else
            mainIcon.setImageDrawable(Objects.requireNonNull(context).getDrawable(R.drawable.ic_round_sentiment_dissatisfied_24px));
    }

    /**
     * One listener serves both checkboxes and tells them apart by view id.
     */
    private CompoundButton.OnCheckedChangeListener permissionSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean isOverlay = (overlayCheckBox.getId() == buttonView.getId());
                    // The overlay flag comes from the cached value read in onCreate or onResume.
                    // The accessibility flag is queried again on every change.
                    boolean allowed = hasOverlayPermission;
                    if (!isOverlay) {
                        hasAccessibilityPermission = PermissionHelper.isAccessibilityServiceEnabled(Objects.requireNonNull(context));
                        allowed = hasAccessibilityPermission;
                    }

                    // Dialog type shown when the permission is still missing
                    int message = isOverlay ? 15 : 13;

                    // Example: the user ticks the accessibility box while the service is disabled,
                    // so allowed is false. The box is unticked and dialog type 13 is requested.
                    // The setChecked(false) call re-enters this listener with isChecked false,
                    // which turns ads off and shows the sad face.
                    if (isChecked) {
                        if (!allowed) {
                            Log.d("MainService", "DIALOG_FLAG_NO_OVERLAY_PERMISSION GO 1");
                            buttonView.setChecked(false);
                            onOpenRequested(message);
                        } else {
                            // A granted box is disabled so the user cannot untick it. It is
                            // enabled again only when it is unchecked from code, for example by
                            // onResume.
                            buttonView.setEnabled(false);
                            presenter.setAdsEnabled(hasOverlayPermission && hasAccessibilityPermission);
                            updateFaceIcon(hasOverlayPermission && hasAccessibilityPermission);
                        }
                    } else {
                        // Any uncheck clears the ads flag, because ads require both permissions.
                        if (!buttonView.isEnabled()) buttonView.setEnabled(true);
                        presenter.setAdsEnabled(false);
                        updateFaceIcon(false);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevLog.logDebug("onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.main_frag, container, false);

        overlayCheckBox = rootView.findViewById(R.id.cb_enable_overlay);
        accessibilityCheckBox = rootView.findViewById(R.id.cb_enable_accessibility);

        // The listener is attached before onResume calls setChecked, so the initial permission
        // state also runs through it.
        overlayCheckBox.setOnCheckedChangeListener(permissionSwitchListener);
        accessibilityCheckBox.setOnCheckedChangeListener(permissionSwitchListener);

        mainIcon = rootView.findViewById(R.id.ic_main_icon);
        startButton = rootView.findViewById(R.id.fab_start);
        growAnimation = AnimationUtils.loadAnimation(context, R.anim.simple_grow);
        shrinkAnimation = AnimationUtils.loadAnimation(context, R.anim.simple_shrink);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        // A click asks the presenter to update the task state with true.
        startButton.setOnClickListener(view -> presenter.updateTask(true));

        mainLayout = rootView.findViewById(R.id.cl_main);

        savedList = rootView.findViewById(R.id.rv_saved_list);
        // A grid with a span count of 1 lays the list out as a single column.
        GridLayoutManager gridManager = new GridLayoutManager(context, 1);
        savedList.setLayoutManager(gridManager);
        savedList.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.logDebug("onCreate");
        // The overlay flag gets an initial value before any view exists. onResume reads it again.
        hasOverlayPermission = Settings.canDrawOverlays(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DevLog.logDebug("onViewCreated");
        
        // The adapter receives the application context rather than the activity.
        savedItemsAdapter = new SavedItemsAdapter(Objects.requireNonNull(context).getApplicationContext());
        savedList.setAdapter((SavedItemsAdapter) savedItemsAdapter);
        // The presenter and the RecyclerView share the same adapter instance, so changes the
        // presenter makes show up in the list.
        presenter.setAdapter((SavedItemsAdapter) savedItemsAdapter);
        ((SavedItemsAdapter) savedItemsAdapter).setClickListener((adapter, task) -> presenter.addTask(task));

        // The callback reports swipe state and completed swipes back to this fragment through
        // onSwipeStateChanged and onSwipeAction.
        final SwipeActionCallback swipeCallback = new SwipeActionCallback(0,
                12,
                this);
        final ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeCallback);
        swipeHelper.attachToRecyclerView(savedList);

        // All ad setup happens only when strictMode is on. Otherwise every ad field stays null.
        if (AppFlags.strictMode) {
            // Ad integration
            AudienceNetworkAds.initialize(Objects.requireNonNull(context.getApplicationContext()));
            FrameLayout nativeAdLayout = view.findViewById(R.id.fl_adframe_main);
            Context appContext = context.getApplicationContext();

            bannerAds = BannerAdManager.getInstance();
            bannerAds.loadBanner(appContext);

            rewardAds = RewardedAdManager.getInstance();
            rewardAds.initialize(context);

            adView = new BannerAd();
            adView.loadBanner(appContext, nativeAdLayout);

            interstitialAds = InterstitialAdManager.getInstance();
            interstitialAds.load(appContext);
            // The interstitial is loaded and then shown right away with the application context.
            interstitialAds.show(appContext);

            adLoader = NativeAdManager.getInstance();
            adLoader.load(appContext);
        }
    }

    @Override
    public void onSwipeStateChanged(View itemView, AppFlags.DrawerState swipeDirection) {
        // Aligns the item's content toward the side that was revealed: START for LEFT_VISIBLE, END
        // otherwise. The cast requires every item view to be a RelativeLayout.
        if (swipeDirection == AppFlags.DrawerState.LEFT_VISIBLE) {
            ((RelativeLayout) itemView).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            ((RelativeLayout) itemView).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void onSwipeAction(RecyclerView.ViewHolder viewHolder, int swipeDir, int swipeFlags) {
        if (viewHolder instanceof RecyclerView.ViewHolder) {
            // RecyclerView returns NO_POSITION (-1) here if the holder is no longer bound, and the
            // presenter receives that value as is.
            presenter.swipeTask(viewHolder.getAdapterPosition());
        }
    }

    /**
     * Must be called before bindPremiumState, which dereferences this field.
     */
    public void setSelectionState(SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    @Override
    public void startService(Item appInfo) {
        DevLog.logDebug("startService");
        // The action string marks a start request, and setClass makes the intent explicit for
        // MainService.
        Intent startIntent = new Intent("com.dortevia.autoclicker.SERVICE_ACTION_FOREGROUND");
        startIntent.setClass(Objects.requireNonNull(context), MainService.class);
        if (appInfo != null) {
            // When appInfo is null, no item extra is added, so the service receives the intent
            // without one.
            startIntent.putExtra("ITEM_PARCEL_KEY", appInfo);
        }
        // From Android O on, a service started from the background must use startForegroundService
        // and then call startForeground within the system time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }

    @Override
    public void bindPremiumState(TasksContract.PremiumStateProvider callback) {
        this.itemRepository = callback;
        // Links the provider's billing callback into the selection state. Throws
        // NullPointerException if setSelectionState was never called.
        selectionState.setBillingCallback(itemRepository.getBillingCallback());
    }

    @Override
    public void setPresenter(TasksContract.TasksPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTaskMessage(String messageResId, final Item appInfo) {

        // The string argument is substituted into the delete-text format resource.
        String displayMessage = String.format(getString(R.string.st_delete_applist_text), messageResId);
        Snackbar snackbarMain = Snackbar.make(mainLayout, displayMessage, Snackbar.LENGTH_LONG);
        // The action button asks the presenter to remove the item.
        snackbarMain.setAction(getString(R.string.st_delete_applist_action_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.removeTask(appInfo);
            }
        });
        // Snackbar calls onDismissed for every dismissal, including after the action is clicked,
        // so updateTask runs after removeTask as well.
        snackbarMain.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int dismissEvent) {
                super.onDismissed(snackbar, dismissEvent);
                presenter.updateTask(appInfo);
            }
        });
        // Colors are resolved against the application theme.
        snackbarMain.getView()
                .setBackgroundColor(getResources().getColor(R.color.windowBackground, Objects.requireNonNull(context).getApplicationContext().getTheme()));
        snackbarMain.setActionTextColor(getResources().getColor(R.color.secondaryColor, Objects.requireNonNull(context).getApplicationContext().getTheme()));
        snackbarMain.show();
    }

    @Override
    public void showSkyButton(boolean isInserted, boolean isEnforced) {
        DevLog.logDebug("showSkyButton");
        boolean canContinue = true;
        // Both permissions are required. If either is missing, the method returns without changing
        // the button or the adapter.
        if (!hasOverlayPermission || !hasAccessibilityPermission) {
            canContinue = false;
        }

        if (canContinue) {
            if (startButton != null) {
                DevLog.logDebug("mDefaultStartBtn != null");
                // Example: isInserted true and isEnforced false gives amber; both true gives deep
                // orange. isInserted false gives the primary text color whatever isEnforced is.
                startButton.setColorFilter(isInserted ? (isEnforced ? Objects.requireNonNull(getActivity()).getResources().getColor(R.color.deep_orange, Objects.requireNonNull(context).getApplicationContext().getTheme()) :
                        Objects.requireNonNull(getActivity()).getResources().getColor(R.color.amber, Objects.requireNonNull(context).getApplicationContext().getTheme()))
                        : Objects.requireNonNull(getActivity()).getResources().getColor(R.color.textColorPrimary, Objects.requireNonNull(context).getApplicationContext().getTheme()));
                // The grow animation plays only when the button becomes visible, so repeated calls
                // do not replay it.
                if (startButton.getVisibility() != View.VISIBLE) {
                    DevLog.logDebug("mDefaultStartBtn.getVisibility() != View.VISIBLE");
                    startButton.setVisibility(View.VISIBLE);
                    startButton.startAnimation(growAnimation);
                }
                DevLog.logDebug("mDefaultStartBtn.getVisibility() == View.VISIBLE");
            }

            DevLog.logDebug("mDefaultStartBtn == null");

            // The adapter's per-item buttons get the same inserted and enforced state as the start
            // button.
            if (savedItemsAdapter != null) {
                DevLog.logDebug("mAdapterView).setVisibility true");
                ((SavedItemsAdapter) savedItemsAdapter).setButtonStates(true, isInserted, isEnforced);
            }
        }
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is added to an activity. The detach listener in
        // onDestroyView relies on this.
        return isAdded();
    }

    @Override
    public void onClickingStopped() {
        // When clicking stops, the presenter drops the service, marks itself not running and
        // reloads the task list, in that order.
        DevLog.logDebug("triggerUnbindService");
        if (presenter != null) {
            presenter.detachService();
            presenter.setRunning(false);
            presenter.reloadTasks();
        }
    }

    public void showSubFragment() {
        // Created once and reused on later calls.
        if (subFragment == null) {
            subFragment = new SubFragment();
        }

        // The fragment in contentFrame is replaced and the change is added to the back stack so
        // Back returns here. commitAllowingStateLoss does not throw after state is saved, but that
        // transaction may be lost.
        if (!isSubFragmentShown()) {
            FragmentTransaction transaction =
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.contentFrame, subFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            // The billing callback is attached only when a selection index of 0 or more exists.
            if (selectionState != null && selectionState.getSelectedIndex() > -1)
                subFragment.attachCallback(this);
        }
    }

    @Override
    public void onDataChanged() {
        DevLog.logDebug("triggerLoadItems");
        presenter.refreshTasks();
    }

    @Override
    public List<String> getItemNames() {
        return presenter.getTaskNames();
    }

    @Override
    public SelectionState getSelectionState() {
        return selectionState;
    }

    @Override
    public void bindService() {
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives asynchronously in
        // serviceConnection.onServiceConnected.
        context.bindService(new Intent(context, MainService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void stopService() {
        // stopService finds the service by the explicit component, so the action string does not
        // affect which service stops.
        Intent stopIntent = new Intent("com.dortevia.autoclicker.SERVICE_ACTION_STOP");
        stopIntent.setClass(Objects.requireNonNull(context), MainService.class);
        context.stopService(stopIntent);
    }

    @Override
    public void unbindService() {
        // This must be paired with an earlier bindService. Android throws
        // IllegalArgumentException when unbinding a connection that is not bound.
        Objects.requireNonNull(context).unbindService(serviceConnection);
        // The presenter is told only after the unbind call returns without throwing.
        presenter.onServiceUnbound();
    }

    @Override
    public void onOpenRequested(int instructionType) {
        // The fragment's manager is null when the fragment is not attached, and then no dialog is
        // added.
        FragmentManager fm = getFragmentManager();
        CustomDialogFragment customDialog = new CustomDialogFragment();
        // The dialog reports its visibility back through this fragment's onVisibilityChanged.
        customDialog.configure(instructionType, this);

        // dialogShowing is kept up to date by the dialog through onVisibilityChanged. This stops
        // a second dialog from stacking on a visible one.
        if (!dialogShowing && fm != null) fm.beginTransaction().add(customDialog, "custom_ad_dialog_fragment").commitAllowingStateLoss();
    }

    @Override
    public void showBillingError() {
        // Re-attaches this fragment as the sub-fragment's callback when one exists.
        if (subFragment != null) subFragment.attachCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes later requireNonNull calls fail fast instead of using a
        // stale activity.
        context = null;
    }

    @Override
    public void onStart() {
        DevLog.logDebug("onStart");
        super.onStart();
        // Passing false re-requests permissions only if an immediate request was made earlier.
        updateServiceRequest(false);
    }

    public void showSkyButtonDefault(boolean b) {
        // Shows the button with isEnforced fixed to false.
        showSkyButton(b, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DevLog.logDebug("onDestroyView");
        // The listener is registered when the view is destroyed. The adapter is dropped only if
        // isActive returns false at the moment the list detaches.
        savedList.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Logging isActive shows whether the adapter is about to be dropped.
                DevLog.logDebug("onViewDetachedFromWindow : " + v + " isActive() " + isActive());
                if (!isActive()) savedList.setAdapter(null);
            }
        });
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the binder comes from MainService, the only service bound through
            // this connection.
            presenter.attachService(((MainService.ServiceBinder) binder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected disconnect, the presenter drops the service the same way
            // unbindService does after an unbind.
            presenter.onServiceUnbound();
        }
    };

    public void updateServiceRequest(boolean requestImmediately) {
        // Example: on the first onStart, with serviceRequested false and the argument false, the
        // method returns early. After updateServiceRequest(true) sets the flag, each later onStart
        // requests again.
        if (!serviceRequested && !requestImmediately) return;
        PermissionHelper.requestPermissions(context, AppFlags.EMPTY_STRINGS, false);
        if (requestImmediately) serviceRequested = true;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Keeps the flag in step with the dialog so onOpenRequested can refuse to stack a second
        // one.
        dialogShowing = isVisible;
    }

    @Override
    public void showRecentItems() {
        // Sets the label from application resources before applying the sort.
        savedItemsAdapter.setSortLabel(context.getApplicationContext().getString(R.string.item_recent));
        savedItemsAdapter.applySort();
    }

    @Override
    public void notifyPurchasesChecked() {
        onStatusChanged(false);
        // A visible sub-fragment is refreshed once purchases have been checked.
        if (subFragment != null) subFragment.refresh();
    }

    @Override
    public void hideSkyButton() {
        DevLog.logDebug("hideSkyButton");
        if (startButton != null) {
            // The shrink animation starts only when the button is currently visible.
            if (startButton.getVisibility() == View.VISIBLE) {
                startButton.startAnimation(shrinkAnimation);
                startButton.setVisibility(View.INVISIBLE);
            }
        }
        // The adapter's per-item buttons are hidden together with the start button.
        if (savedItemsAdapter != null) {
            DevLog.logDebug("mAdapterView).setVisibility false");
            ((SavedItemsAdapter) savedItemsAdapter).setButtonsVisible(false);
        }
    }

    @Override
    public boolean hasItems() {
        // Returns the premium state from the provider bound in bindPremiumState.
        return itemRepository.isPremium();
    }

    @Override
    public void updatePremiumUi() {
        DevLog.logDebug("refresh App");
        // Launches a new MainActivity and finishes the current one, so the whole screen is rebuilt
        // under the new premium state.
        startActivity(new Intent(context, MainActivity.class));
        Objects.requireNonNull((Activity) context).finish();
    }

    @Override
    public void onResume() {
        DevLog.logDebug("onResume");
        super.onResume();
        // Each ad object is resumed only if strictMode created it.
        if (bannerAds != null) bannerAds.resume();
        if (rewardAds != null) rewardAds.resumeRewardedAd(Objects.requireNonNull(context).getApplicationContext());
        if (adView != null) adView.resume();
        // Both permissions are read again on every resume, since the user may have changed them in
        // system settings while away.
        hasAccessibilityPermission = PermissionHelper.isAccessibilityServiceEnabled(Objects.requireNonNull(context));
        hasOverlayPermission = Settings.canDrawOverlays(context);

        Log.d("MainService", "mOverlayPermission : " + hasOverlayPermission);

        if (presenter != null) {
            // The running state comes from the system's list of running services, not from a
            // stored flag.
            boolean isRunning = ComponentUtils.isServiceRunning(Objects.requireNonNull(context), MainService.class);
            DevLog.logDebug("onResume : " + isRunning);
            presenter.setRunning(isRunning);
            presenter.updateTask(isRunning);
            presenter.refreshTasks();
        }

        DevLog.logDebug("mAccessibilityPermission : " + hasAccessibilityPermission + " / mOverlayPermission : " + hasOverlayPermission);

        // CompoundButton calls the listener only when the checked state actually changes. For
        // example, a newly granted overlay ticks the box, which disables it and updates the ads
        // flag.
        if (accessibilityCheckBox != null) accessibilityCheckBox.setChecked(hasAccessibilityPermission);
        if (overlayCheckBox != null) overlayCheckBox.setChecked(hasOverlayPermission);
    }

    @Override
    public void onPause() {
        DevLog.logDebug("onPause");
        // Ads are paused before super.onPause, in the reverse order of onResume.
        if (bannerAds != null) bannerAds.pause();
        if (rewardAds != null) rewardAds.pauseRewardedAd(Objects.requireNonNull(context).getApplicationContext());
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        DevLog.logDebug("onDestroy");
        // Releases the ads, the selection state and the presenter's service link before the
        // fragment is destroyed.
        if (bannerAds != null) bannerAds.destroy();
        if (rewardAds != null) rewardAds.destroyRewardedAd(Objects.requireNonNull(context).getApplicationContext());
        if (adView != null) adView.destroy();
        if (selectionState != null) selectionState.release();
        if (presenter != null) presenter.detachService();
        if (adLoader != null) adLoader.destroy();
        super.onDestroy();
    }
}
