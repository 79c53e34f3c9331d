package com.dortevia.autoclicker.skybar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringConfigRegistry;
import com.facebook.rebound.SpringSystemListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringListener;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.service.MainService;
import com.dortevia.autoclicker.util.AppUtils;
import com.dortevia.autoclicker.util.DevLog;

import java.util.Objects;

/**
 * Manages the sky bar. Shows sky.
 */
public class SkyView extends FrameLayout implements SpringSystemListener, SpringListener {

    private static final int MSG_HIDE = 2;
    private static final int MSG_UPDATE_SIZE = 8;
    private static final SpringConfig SETTLING_SPRING = SpringConfig.fromOrigamiTensionAndFriction(46, 92);
    public static final SpringConfig ATTACH_SPRING = SpringConfig.fromOrigamiTensionAndFriction(40, 14);
    public SkyBarMetrics layoutHelper;
    public Service service;
    /**
     * Indexes the size arrays and is replaced by the service's controller size in addToWindow.
     */
    public int sizeIndex = 1;
    public int iconSize = 48;
    public boolean hotKeyStartEnabled = false;
    public boolean hotKeyHideEnabled = false;
    private boolean tintEnabled = false;
    private boolean isDraggingPanel = false;
    private boolean hotKeyHeld = false;
    private int statusBarHeight;
    private int touchSlop;
    private int viewHeight;
    private int collapsedWidth;
    private int expandedWidth;
    private int animDuration;
    private int touchStartX;
    private int touchStartY;
    private long lastUserInputTime;

    private Context context;
    private AnimatorSet expandAnimator;
    private AnimatorSet collapseAnimator;

    private Spring xSpring;
    private Spring ySpring;

    private ExpandState expandState = ExpandState.EXPANDED;
    private DragState dragState = DragState.DRAG_ENDED;
    private Gravity gravity = Gravity.GRAVITY_LEFT;
    private SkyWindow windowHelper;
    //Keep track of orientation and rotation
    int lastOrientation;
    /**
     * -1 means no rotation has been seen yet.
     */
    int lastRotation = -1;

    private SkyToolView toolView;
    private LinearLayout toolbarContainer;
    private ImageView controlIcon;

    private GestureDetector gestureDetector;

    private void init(Context context) {
        DevLog.logDebug("init");
        this.context = context;
        windowHelper = new SkyWindow(this.context, "SKY_BAR");
        gestureDetector = new GestureDetector(context, gestureListener);
        SpringSystem springSystem = SpringSystem.create();
        springSystem.addListener(this);
        xSpring = springSystem.createSpring().addListener(this);
        ySpring = springSystem.createSpring().addListener(this);
        SpringConfigRegistry.getInstance().addSpringConfig(ATTACH_SPRING, "attaching");
        SpringConfigRegistry.getInstance().addSpringConfig(SETTLING_SPRING, "coasting");
    }

    /**
     * Indices 0 to 3 are the LayoutTransition change-appearing, change-disappearing, appearing and
     * disappearing types, so every change starts without delay. The view group must already have a
     * LayoutTransition.
     */
    private void setLayoutTransitionDuration(ViewGroup viewGroup, long duration) {
        DevLog.logDebug("setLayoutTransitionDuration()");
        LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
        layoutTransition.setDuration(duration);
        layoutTransition.setStartDelay(0, 0);
        layoutTransition.setStartDelay(1, 0);
        layoutTransition.setStartDelay(2, 0);
        layoutTransition.setStartDelay(3, 0);
    }

    /**
     * Handles toggling display.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DevLog.logDebug("signal received: msg = [" + msg.what + "]");
            switch (msg.what) {
                case MSG_HIDE:
                    handleUserInput();
                    break;

                case MSG_UPDATE_SIZE:
                    handleUpdateSize(msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * While dragging, the bar is dimmed and made non-focusable; focus and full alpha return only
     * at DRAG_ENDED.
     */
    private void onDragStateChanged(DragState dragState) {
        DevLog.logDebug("onDragAndDropStateChanged, state=" + dragState);
        switch (dragState) {
            case DRAGGING:
                toolbarContainer.setAlpha(0.5f);
                windowHelper.setFocusable(false);
                break;

            case DRAG_EXITING:
                recordUserInput();
                toolbarContainer.setAlpha(1f);
                break;

            case DRAG_ENTERING:
                handler.removeMessages(MSG_HIDE);
                break;

            case DRAG_ENDED:
                toolbarContainer.setAlpha(1f);
                refreshLayout();
                windowHelper.setFocusable(true);
                break;
        }
    }

    /**
     * Any pending size update is dropped, so only the latest target state is applied. Posting it
     * instead of calling directly lets the resize run after the current animation callback
     * returns.
     */
    private void postStateUpdate(ExpandState next) {
        handler.removeMessages(MSG_UPDATE_SIZE);
        Message m = handler.obtainMessage();
        m.what = MSG_UPDATE_SIZE;
        m.obj = next;
        handler.sendMessage(m);
    }

    /**
     * EXPANDED only logs, because expandFab grows the window itself before animating. The shrink
     * to collapsedWidth is delayed until the icon fade after collapse ends, so the toolbar slides
     * out inside the full-size window.
     */
    private void handleUpdateSize(Object objNext) {
        ExpandState next = (ExpandState) objNext;
        DevLog.logInfo("handleUpdateSize() : " + next);

        if (next == ExpandState.EXPANDED) {
            DevLog.logDebug("handleUpdateSize() expanded");
        } else if (next == ExpandState.COLLAPSED) {
            windowHelper.setSize(collapsedWidth, viewHeight); // shrink window to collapsed size
        }
    }

    /**
     * GestureDetector distances are the previous position minus the current one, so they are
     * subtracted to follow the finger. For example, a finger moving 10 px right gives distanceX =
     * -10, so x grows by 10.
     */
    private void scrollSkyControl(float dx, float dy) {
        float x = (float) xSpring.getCurrentValue();
        float y = (float) ySpring.getCurrentValue();

        x -= dx;
        y -= dy;
        DevLog.logDebug("[SpringSystem] scrollSkyControl, (x=" + x + ", y=" + y + ")");
        xSpring.setCurrentValue(x);
        ySpring.setCurrentValue(y);
    }

    /**
     * The toolbar is unavailable while expanding or collapsing and available in both settled
     * states.
     */
    private void onStateChanged(ExpandState state) {
        DevLog.logInfo("onStateChanged, ExpandedViewState: " + state);

        switch (state) {
            case EXPANDING:
                if (toolView != null) {
                    toolView.setAvailability(false);
                }
                break;
            case EXPANDED:
                DevLog.logDebug("mSkyControlGestureDetector EXPANDED.");
                if (toolView != null) {
                    toolView.setAvailability(true);
                }
                break;
            case COLLAPSING:
                if (toolView != null) {
                    toolView.setAvailability(false);
                }
                break;
            case COLLAPSED:
                DevLog.logDebug("mSkyControlGestureDetector COLLAPSED.");
                if (toolView != null) {
                    toolView.setAvailability(true);
                }
                break;
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(final MotionEvent downMotionEvent) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent downMotionEvent) {
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent upMotionEvent) {
            if (dragState == DragState.DRAGGING || dragState == DragState.DRAG_EXITING) {
                int y = (int) ySpring.getCurrentValue();
                int bottomMargin = layoutHelper.getBottomMargin(getContext(), getResources().getConfiguration().orientation);
                if (y < statusBarHeight) {
                    return false;
                } else if (y > layoutHelper.screenHeight - bottomMargin) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downMotionEvent, MotionEvent moveMotionEvent, float distanceX, float distanceY) {
            // Scrolling drags the bar only while it is collapsed. The first scroll only moves the
            // state into DRAGGING, and later scrolls move the springs. An expanded panel is
            // dragged through the touch listener after a long press instead.
            if (expandState == ExpandState.COLLAPSED) {
                if (dragState == DragState.DRAG_ENDED) {
                    setDragAndDropState(DragState.DRAG_ENTERING);
                    setDragAndDropState(DragState.DRAGGING);
                    return true;
                } else if (dragState == DragState.DRAGGING) {
                    scrollSkyControl(distanceX, distanceY);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onLongPress(final MotionEvent motionEvent) {
            // The springs are set to the window's current position before a panel drag, so the
            // first move starts from where the window actually is.
            if (expandState == ExpandState.EXPANDED) {
                int initialX = windowHelper.getLayoutParams().x;
                int initialY = windowHelper.getLayoutParams().y;
                xSpring.setCurrentValue(initialX);
                ySpring.setCurrentValue(initialY);
                isDraggingPanel = true;
                toolbarContainer.setAlpha(.5f);
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            } else if (expandState == ExpandState.COLLAPSED) {
                // Long press on the collapsed bar acts as a hot key. hotKeyHeld makes the
                // following UP clear the flag instead of toggling the bar.
                if (hotKeyStartEnabled && hotKeyHideEnabled) {
                    DevLog.logDebug("HJN Hot key start pressed");
                    if (toolView == null) return;
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    toolView.goClickFromHotKey();
                    toolView.showTargets();
                    hotKeyHeld = true;
                } else if (hotKeyStartEnabled) {
                    DevLog.logDebug("HJN Hot key start pressed");
                    if (toolView == null) return;
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    toolView.goClickFromHotKey();
                    hotKeyHeld = true;
                } else if (hotKeyHideEnabled) {
                    DevLog.logDebug("HJN Hot key start pressed");
                    if (toolView == null) return;
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    toolView.showTargets();
                    hotKeyHeld = true;
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private void toggleFabState() {
        DevLog.logDebug("toggleFabState : " + expandState);
        // EXPANDING counts as expanded, so a tap during expansion collapses the bar.
        if (expandState == ExpandState.EXPANDED || expandState == ExpandState.EXPANDING) {
            collapseFab();
        } else {
            expandFab();
        }
    }

    private void expandFab() {
        DevLog.logInfo("expandFab");
        // Alpha is restored even when already expanded, which undoes the dimming from a panel long
        // press.
        toolbarContainer.setAlpha(1f);
        if (expandState == ExpandState.EXPANDED || expandState == ExpandState.EXPANDING) { // already expanded
            return;
        }
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.end();
        }
        // Ending a running collapse first runs its end listener now, so it cannot hide the toolbar
        // later while the bar expands.
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.end();
        }

        Animation hideIcon = new AlphaAnimation(1.0f, 0.0f);
        hideIcon.setDuration(0);
        hideIcon.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // When docked right, the panel's right edge stays on the screenWidth edge. For
                // example, 1080 - 400 = 680.
                xSpring.setCurrentValue(gravity == Gravity.GRAVITY_RIGHT ? layoutHelper.screenWidth - expandedWidth : 0);

                ySpring.setCurrentValue(ySpring.getCurrentValue());

                toolView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The window is grown before the toolbar slides in; otherwise the toolbar would be clipped
        // to the collapsed width.
        windowHelper.setSize(expandedWidth, viewHeight); // expand window to full size

        controlIcon.setAnimation(hideIcon);
        controlIcon.setVisibility(View.INVISIBLE);

        Animator translationAnim = TranslationAnimations.createTranslation(toolView, View.VISIBLE, animDuration, 0);

        expandAnimator = new AnimatorSet();
        expandAnimator.playTogether(translationAnim);
        expandAnimator.addListener(expandListener);
        expandAnimator.start();
        setState(ExpandState.EXPANDING);
    }

    private void collapseFab() {
        DevLog.logInfo("collapseFab");
        if (expandState == ExpandState.COLLAPSED || expandState == ExpandState.COLLAPSING) { // already collapsed
            return;
        }
        // AnimatorSet.end() runs expandListener.onAnimationEnd synchronously, which sets EXPANDED.
        // COLLAPSING is set below only after that, so the expand listener cannot overwrite it.
        if (expandState == ExpandState.EXPANDING) {
            if (expandAnimator != null && expandAnimator.isRunning()) {
                expandAnimator.end();
            }
        }

        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.end();
        }

        // The offset pushes the toolbar out toward the side the bar is docked on.
        int xOffset = gravity == Gravity.GRAVITY_RIGHT ? expandedWidth : -expandedWidth;
        Animation showIcon = new AlphaAnimation(1.0f, 0.0f);
        showIcon.setDuration(150);

        controlIcon.setVisibility(View.INVISIBLE);
        controlIcon.setAnimation(showIcon);

        Animator translationAnim = TranslationAnimations.createTranslation(toolView, View.VISIBLE, animDuration, xOffset);

        collapseAnimator = new AnimatorSet();
        collapseAnimator.playTogether(translationAnim);
        collapseAnimator.addListener(collapseListener);
        collapseAnimator.start();
        setState(ExpandState.COLLAPSING);
    }

    private Animator.AnimatorListener expandListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            DevLog.logDebug("expand animation end");
            controlIcon.setImageDrawable(context.getDrawable(R.drawable.ic_baseline_radio_button_unchecked_24px));
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            controlIcon.setVisibility(View.VISIBLE);
            controlIcon.setAnimation(anim);
            setState(ExpandState.EXPANDED);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            DevLog.logDebug("expand animation canceled.");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener collapseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            DevLog.logDebug("collapse animation end gravity : " + gravity);
            controlIcon.setImageDrawable(context.getDrawable(R.drawable.ic_baseline_radio_button_checked_24px));

            // When docked right, the collapsed icon's right edge lands on the screenWidth
            // edge. For example, 1080 - 120 = 960.
            xSpring.setCurrentValue(gravity == Gravity.GRAVITY_RIGHT ? layoutHelper.screenWidth - collapsedWidth : 0);

            ySpring.setCurrentValue(ySpring.getCurrentValue());

            toolView.setVisibility(View.GONE);
            Animation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    postStateUpdate(ExpandState.COLLAPSED);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            controlIcon.setVisibility(View.VISIBLE);
            controlIcon.setAnimation(anim);
            // The state becomes COLLAPSED at once, but the window is resized only after the 300 ms
            // fade, through postStateUpdate.
            setState(ExpandState.COLLAPSED);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            DevLog.logDebug("collapse animation canceled.");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * EXITING records user input and restarts the hide timer before ENDED restores the window and
     * persists layout.
     */
    private void stopSkyBarDrag() {
        DevLog.logDebug("stopSkyBarDrag");
        settlingFloatingIcon();
        setDragAndDropState(DragState.DRAG_EXITING);
        setDragAndDropState(DragState.DRAG_ENDED);
    }

    /**
     * Snaps the expanded panel to the nearer side by comparing its centre with half of
     * screenWidth. For example, with screenWidth 1080, expandedWidth 400 and x 500, the
     * centre is 700 > 540, so the panel docks right with a target x of 680. sticky records the
     * side for saveState.
     */
    private void settlingSkyPanel() {
        DevLog.logDebug("settlingSkyPanel");
        xSpring.setSpringConfig(ATTACH_SPRING);
        ySpring.setSpringConfig(SETTLING_SPRING);
        if (xSpring.getCurrentValue() + expandedWidth / 2f > layoutHelper.screenWidth / 2f) {
            xSpring.setEndValue(layoutHelper.screenWidth - expandedWidth);
            xSpring.setVelocity(1);
            gravity = Gravity.GRAVITY_RIGHT;
            layoutHelper.sticky = true;
        } else {
            xSpring.setEndValue(0);
            xSpring.setVelocity(-1);
            gravity = Gravity.GRAVITY_LEFT;
            layoutHelper.sticky = false;
        }
        adjustSkyLayout();
        checkConstraints();
        refreshLayout();
    }

    /**
     * When docked right, the toolbar sits at index 0 (left of the icon); when docked left, it sits
     * at index 1, so it always opens toward the screen centre. If the toolbar is already at that
     * index, nothing changes, including its translation.
     */
    private void adjustSkyLayout() {
        DevLog.logDebug("adjustSkyLayout gravity : " + gravity);
        if (gravity == Gravity.GRAVITY_RIGHT) {
            if (toolbarContainer.indexOfChild(toolView) == 0) {
                return;
            }
            toolbarContainer.removeView(toolView);
            toolbarContainer.addView(toolView, 0);
            if (expandState != ExpandState.COLLAPSED) {
                return;
            }
            // While collapsed, the hidden toolbar is pushed off toward the docked side; the sign
            // of the offset follows the side.
            toolView.setTranslationX(2 * expandedWidth);
        } else {
            if (1 == toolbarContainer.indexOfChild(toolView)) {
                return;
            }
            toolbarContainer.removeView(toolView);
            toolbarContainer.addView(toolView, 1);
            if (expandState != ExpandState.COLLAPSED) {
                return;
            }
            toolView.setTranslationX(-2 * expandedWidth);
        }
    }

    /**
     * Uses the gravity already set, for example by the side check after springs settle, rather
     * than recomputing it.
     */
    private void settlingFloatingIcon() {
        DevLog.logDebug("settlingFloatingIcon");
        xSpring.setSpringConfig(ATTACH_SPRING);
        ySpring.setSpringConfig(SETTLING_SPRING);
        if (gravity == Gravity.GRAVITY_RIGHT) {
            xSpring.setEndValue(layoutHelper.screenWidth - collapsedWidth);
            xSpring.setVelocity(1);
        } else {
            xSpring.setEndValue(0);
            xSpring.setVelocity(-1);
        }
        adjustSkyLayout();
        refreshLayout();
    }

    private void setDragAndDropState(DragState nextState){
        dragState = nextState;
        onDragStateChanged(dragState);
    }

    /**
     * Repeated states are ignored, so onStateChanged fires once per change. Drag state changes
     * always notify.
     */
    private void setState(ExpandState nextState){
        if(expandState.equals(nextState)) return;
        DevLog.logDebug("setState : " + nextState);
        expandState = nextState;
        onStateChanged(expandState);
    }

    public SkyView(Context context) {
        super(context);
        init(context);
    }

    public SkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must contain these three ids, and the toolbar must be a ViewGroup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DevLog.logDebug("onFinishInflate");
        toolbarContainer = findViewById(R.id.ll_sky_view);
        toolView = findViewById(R.id.fl_sky_toolbar);
        controlIcon = findViewById(R.id.iv_sky_control);
        controlIcon.setOnTouchListener(touchListener);

        // Set a duration for the open animation
        setLayoutTransitionDuration(toolView, getResources().getInteger(android.R.integer.config_longAnimTime));
        toolView.setParent(this);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            DevLog.logDebug("[onTouchEvent] action = " + action);

            boolean result = false;
            // The event is copied and moved to raw screen coordinates before the detector sees it,
            // so scroll distances stay screen-relative even though the window moves under the
            // finger. The copy is recycled right after use.
            MotionEvent ev = MotionEvent.obtain(motionEvent);
            ev.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
            boolean detectorResult = gestureDetector.onTouchEvent(ev);
            ev.recycle();
            result |= detectorResult;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // When a finger touch on circle button screen while expanded.
                    if (expandState == ExpandState.EXPANDED) {
                        touchStartX = (int) motionEvent.getRawX();
                        touchStartY = (int) motionEvent.getRawY();
                        isDraggingPanel = false;
                    }
                    // DOWN always returns true so that the rest of the gesture is delivered to
                    // this listener.
                    result = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (expandState == ExpandState.EXPANDED && isDraggingPanel) {
                        int currentX = (int) motionEvent.getRawX();
                        int currentY = (int) motionEvent.getRawY();
                        int dx = (touchStartX - currentX);
                        int dy = (touchStartY - currentY);

                        // A move is applied only beyond touchSlop (2 px) on either axis. Resetting
                        // the start point makes each dx and dy the change since the last applied
                        // move.
                        boolean moved = Math.abs(dy) > touchSlop || Math.abs(dx) > touchSlop;
                        if (moved) {
                            touchStartX = currentX;
                            touchStartY = currentY;

                            moveSkyPanel(dx, dy);
                        }
                    }

                    result = true;
                    break;

                // CANCEL is handled like UP. Checks run in this order: an unfinished collapsed
                // drag, then a panel drag, then a held hot key; anything else counts as a tap that
                // toggles the bar.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (dragState != DragState.DRAG_ENDED) {
                        if (expandState == ExpandState.COLLAPSED) {
                            if ((dragState == DragState.DRAG_ENTERING || dragState == DragState.DRAGGING || dragState == DragState.DRAG_EXITING)) {
                                stopSkyBarDrag();
                            }
                        }
                    } else if (expandState == ExpandState.EXPANDED && isDraggingPanel) {
                        settlingSkyPanel();
                        if (toolbarContainer != null) {
                            toolbarContainer.setAlpha(1f);
                        }
                        isDraggingPanel = false;

                    } else if (expandState == ExpandState.COLLAPSED && hotKeyHeld) {
                        hotKeyHeld = false;
                    } else {
                        toggleFabState();

                        if (windowHelper != null && windowHelper.getView() != null) {
                            windowHelper.getView().playSoundEffect(SoundEffectConstants.CLICK);
                        }

                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    }

                    result = true;
                    break;

                default:
                    break;
            }

            return result;
        }
    };

    private void moveSkyPanel(float dx, float dy) {
        DevLog.logDebug("moveSkyPanel");
        double currentX = xSpring.getCurrentValue();
        double currentY = ySpring.getCurrentValue();
        xSpring.setCurrentValue(currentX - dx);
        ySpring.setCurrentValue(currentY - dy);
    }

    /**
     * sizeIndex must be a valid index in all three size arrays. When a service is given, it must
     * be a MainService.
     */
    private void initSizes() {
        layoutHelper = new SkyBarMetrics(context, sizeIndex);
        Resources resources = getResources();

        statusBarHeight = layoutHelper.getStatusBarHeight(context);

        TypedArray collapsedWidthSizes = resources.obtainTypedArray(R.array.sky_collapsed_width_size);
        TypedArray expandedWidthSizes = resources.obtainTypedArray(R.array.sky_expanded_width_size);
        TypedArray heightSizes = resources.obtainTypedArray(R.array.sky_height_size);
        viewHeight = resources.getDimensionPixelSize(heightSizes.getResourceId(sizeIndex, 1));
        collapsedWidth = resources.getDimensionPixelSize(collapsedWidthSizes.getResourceId(sizeIndex, 1));
        expandedWidth = resources.getDimensionPixelSize(expandedWidthSizes.getResourceId(sizeIndex, 1));
        animDuration = resources.getInteger(android.R.integer.config_longAnimTime);
        touchSlop = 2;


        if (service != null) {
            iconSize = layoutHelper.dpToPx(context.getResources().getDisplayMetrics(), ((MainService) service).getIconSize());
            hotKeyStartEnabled = ((MainService) service).isHotkeyStartEnabled();
            hotKeyHideEnabled = ((MainService) service).isHotkeyHideEnabled();
            tintEnabled = ((MainService) service).isIconColorEnabled();
        }

        collapsedWidthSizes.recycle();
        expandedWidthSizes.recycle();
        heightSizes.recycle();
    }

    private void updateLayoutParams() {
        layoutHelper.saveState(getResources().getConfiguration().orientation, gravity == Gravity.GRAVITY_RIGHT);
    }

    /**
     * The bar acts only after 3000 ms without input. For example, if the last input was 1200 ms
     * ago, this re-posts itself after 1800 ms.
     */
    private void handleUserInput() {
        DevLog.logInfo("handleUserInput()");
        long sinceLastInput = System.currentTimeMillis() - lastUserInputTime;
        if (sinceLastInput >= 3000) {
            doUpdateVisibility();
        } else {
            handler.sendEmptyMessageDelayed(MSG_HIDE, 3000 - sinceLastInput);
        }
    }

    private void doUpdateVisibility() {
        DevLog.logInfo("doUpdateVisibility()");
        setVisibility(View.VISIBLE);
        if (dragState == DragState.DRAG_ENDED || dragState == DragState.DRAG_EXITING) {
            refreshLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DevLog.logDebug("onAttachedToWindow");
        // lastOrientation is set to the current orientation first, so the call below does not
        // reposition the bar.
        lastOrientation = getResources().getConfiguration().orientation;
        onConfigurationChanged(getResources().getConfiguration());
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessage(MSG_HIDE);
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        //Update spring positions
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (lastRotation == -1 || lastRotation != rotation) {
            lastRotation = rotation;
        }
        // On an orientation change the sizes are recomputed and the bar is placed again from the
        // stored position, shifted by its current width when docked right.
        if (lastOrientation != orientation) {
            lastOrientation = orientation;
            layoutHelper.updateSizes(orientation);
            int xLeft = layoutHelper.barX;
            int yTop = layoutHelper.barY;
            if (gravity == Gravity.GRAVITY_RIGHT) {
                xLeft -= isCollapsed() ? collapsedWidth : expandedWidth;
            }
            xSpring.setCurrentValue(xLeft);
            ySpring.setCurrentValue(yTop);
        }
    }

    /**
     * Does nothing unless icon tint was enabled from the service in initSizes.
     */
    public void setIconTint(boolean open) {
        if (!tintEnabled) {
            return;
        }
        int color = context.getResources().getColor(open ? R.color.windowBackground : R.color.deep_orange, Objects.requireNonNull(context.getApplicationContext().getTheme()));
        controlIcon.setColorFilter(color);
    }

    /**
     * Every call restarts the full 3000 ms countdown.
     */
    void recordUserInput() {
        DevLog.logDebug("userInput()");
        lastUserInputTime = System.currentTimeMillis();
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
    }

    /**
     * The layout state is saved last, so the stored position reflects the final spring update.
     */
    public void removeFromWindow() {
        DevLog.logDebug("removeFromWindow");
        if (dragState != DragState.DRAG_ENDED) {
            xSpring.setAtRest();
            ySpring.setAtRest();
        }
        toolView.reset();

        windowHelper.remove();
        // Clear the control icon's image.
        if (controlIcon != null) {
            AppUtils.clearImage(controlIcon);
        }
        handler.removeMessages(MSG_HIDE);

        updateLayoutParams();
    }

    /**
     * Calls initSizes first, because layoutHelper and all sizes used afterwards are created there.
     * The window always starts at expandedWidth.
     */
    public void addToWindow(Service service_, boolean refresh) {
        DevLog.logDebug("addToWindow");
        service = service_;
        if (service != null) {
            sizeIndex = ((MainService) service).getControllerSize();
        }
        initSizes();
        int x = layoutHelper.barX;
        int y = layoutHelper.barY;
        gravity = layoutHelper.sticky ? Gravity.GRAVITY_RIGHT : Gravity.GRAVITY_LEFT;
        if (gravity == Gravity.GRAVITY_RIGHT) {
            x = x - expandedWidth;
            adjustSkyLayout();
        }
        windowHelper.addViewAt(this, x, y, expandedWidth, viewHeight);
        DevLog.logDebug("SkyBar added to window at x = " + x + ", y = " + y);
        windowHelper.setFocusable(true);
        xSpring.setCurrentValue(x);
        ySpring.setCurrentValue(y);
        toolView.loadSettings(refresh);
    }

    @Override
    public void onBeforeIntegrate(BaseSpringSystem spring) {

    }

    /**
     * Adding 0.5 before the int cast rounds non-negative positions to the nearest pixel; for
     * example, 12.6 becomes 13. The position is also copied into layoutHelper, so saveState stores
     * where the bar last was.
     */
    @Override
    public void onSpringUpdate(Spring spring) {
        int x = (int) (xSpring.getCurrentValue() + 0.5);
        int y = (int) (ySpring.getCurrentValue() + 0.5);
        DevLog.logDebug("[SpringSystem] onSpringUpdate, (x=" + x + ", y=" + y + ") mState=" + expandState
                + ", mGravity=" + gravity);
        windowHelper.updatePosition(x, y);
        layoutHelper.barX = x;
        layoutHelper.barY = y;
    }

    /**
     * The gravity rule here uses the window's own x and width. For example, x 600 and width 120
     * give a middle of 660, which is right of 540 on a 1080-wide screen. Clamping is done
     * only once a drag is exiting or has ended.
     */
    @Override
    public void onAfterIntegrate(BaseSpringSystem spring) {
        if (dragState == DragState.DRAG_EXITING || dragState == DragState.DRAG_ENDED) {
            checkConstraints();
        }
        WindowManager.LayoutParams params = windowHelper.getLayoutParams();
        int absX = params.x;
        int width = params.width;
        int middle = absX + width / 2;
        if (middle > layoutHelper.screenWidth / 2) {
            gravity = Gravity.GRAVITY_RIGHT;
            layoutHelper.sticky = true;
        } else {
            gravity = Gravity.GRAVITY_LEFT;
            layoutHelper.sticky = false;
        }
    }

    @Override
    public void onSpringActivate(Spring spring) {

    }

    @Override
    public void onSpringEndStateChange(Spring spring) {

    }

    public void refreshLayout() {
        DevLog.logDebug("refreshLayout mGravity " + gravity);

        updateLayoutParams();
    }

    public boolean isCollapsed() {
        return (expandState == ExpandState.COLLAPSED);
    }

    /**
     * Only y is kept between statusBarHeight and screenHeight minus the bottom margin; x is not
     * checked here.
     */
    private void checkConstraints() {
        int x = (int) xSpring.getCurrentValue();
        int y = (int) ySpring.getCurrentValue();
        int bottomMargin = layoutHelper.getBottomMargin(getContext(), getResources().getConfiguration().orientation);
        DevLog.logDebug("[SpringSystem] checkConstraints, x=" + x + ", y=" + y
                + ", BM=" + bottomMargin
                + ", ScreenHeight=" + layoutHelper.screenHeight
        );

        if (y < statusBarHeight) {
            DevLog.logDebug("[SpringSystem] checkConstraints, adjust y to statusbar height");
            ySpring.setSpringConfig(ATTACH_SPRING);
            ySpring.setEndValue(statusBarHeight);
        } else if (y > layoutHelper.screenHeight - bottomMargin) {
            int yTop = layoutHelper.screenHeight - bottomMargin;
            DevLog.logDebug("[SpringSystem] checkConstraints, adjust y to bottom. y=" + yTop);
            ySpring.setSpringConfig(ATTACH_SPRING);
            ySpring.setEndValue(yTop);
        }
    }

    @Override
    public void onSpringAtRest(Spring spring) {
        if (dragState == DragState.DRAG_EXITING && xSpring.isAtRest() && ySpring.isAtRest()) {
            setDragAndDropState(DragState.DRAG_ENDED);
        }
    }

    /**
     * Targets are reloaded only when visibility actually changes.
     */
    public void show() { // make the widget visible
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            toolView.reloadTargets();
        }
    }

    /**
     * Targets are hidden only when visibility actually changes.
     */
    public void hide() { // make the widget invisible
        if (getVisibility() != View.INVISIBLE) {
            setVisibility(View.INVISIBLE);
            toolView.hideTargets();
        }
    }

    public void showStopped() {
        toolView.sendStopRequest();
    }

    public void showRunning() {
        toolView.startClicking();
    }

    public enum Gravity {
        GRAVITY_LEFT(1), GRAVITY_RIGHT(2);

        Gravity(int i) {
            value = i;
        }

        int value;
    }

    public enum ExpandState {
        COLLAPSING(1), COLLAPSED(2), EXPANDING(3), EXPANDED(4);

        int value;

        ExpandState(int i) {
            value = i;
        }
    }

    public enum DragState {
        DRAG_ENDED(1), DRAG_ENTERING(2), DRAGGING(3), DRAG_EXITING(4);

        int value;

        DragState(int i) {
            value = i;
        }
    }
}
