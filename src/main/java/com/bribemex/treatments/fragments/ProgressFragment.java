/*
 * Shows the current user's treatment progress as a vertical wave path with a marker per point, the
 * user's avatar at the latest recorded injection and a callout button for the next one. On the
 * first global layout the fragment sizes a BezierView from the injection count and asks it to draw
 * the wave. The view hands the resulting points back through onSinWaveDrawCompleted, which
 * rebuilds the overlay markers and then places the avatar and the callout. Header buttons and the
 * callout open history, debug, appointment or injection-date dialogs, and the dialog callbacks
 * redraw after the data changes.
 */
package com.bribemex.treatments.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.customviews.BezierView;
import com.bribemex.treatments.customviews.CalloutView;
import com.bribemex.treatments.customviews.SinView;
import com.bribemex.treatments.data.Injection;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.AppointmentDialog;
import com.bribemex.treatments.dialogs.InjectionDateDialog;
import com.bribemex.treatments.dialogs.TutorialDialog;
import com.bribemex.treatments.dialogs.UserStatusDebugDialog;
import com.bribemex.treatments.screens.InjectionHistoryActivity;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProgressFragment extends BaseFragment implements View.OnClickListener, SinView.OnDrawListener,
        InjectionDateDialog.OnInjectionAddedListener, AppointmentDialog.OnAppointmentSetListener {

    /**
     * Points per wave period; with topToCenter as the period length, this sets how far apart
     * consecutive markers lie along the path.
     */
    private final int POINTS_PER_PERIOD = 8;
    /**
     * Extra points beyond the injection count that are added when sizing the wave, so there is
     * path left above the latest injection.
     */
    private final int NUM_ADDITIONAL_POINTS=6;
    private TextView mUSerNameText;
    private FrameLayout mOverlay, mBackground = null;
    private ImageView mUserAvatar = null;
    /**
     * Guards mLayoutListener so the wave is sized and drawn once per view creation even though
     * global layout fires repeatedly; newInjectionAdded resets it to force a redraw.
     */
    private boolean mPathLayoutDone = false;
    private View mGotInjectionButton = null;
    private DisplayMetrics mDisplayMetrics = null;
    private BezierView mBezierView;
    private ScrollView mScrollView;
    /**
     * Marker views in the same index order as the points list from the BezierView, so index i sits
     * on point i and the last entry is the bottom of the path.
     */
    private ArrayList<ImageView> mIndicatorList = new ArrayList<>();
    private   ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (!mPathLayoutDone) {
                mPathLayoutDone = true;
                User currentUser = AppSettings.getInstance().getCurrentUser();
                if (currentUser != null) {
                    ArrayList<Injection> injectionList = currentUser.injectionHistory;
                    int topToCenter = mScrollView.getHeight()*2;
                    // The path length scales with the number of periods needed. For example, with
                    // 10 injections and a scroller 800 px tall, topToCenter is 1600 and the length
                    // is (16 / 8) * 1600 = 3200 px. The value is used as the BezierView's height.
                    int sinWidth = (int) (((injectionList.size()+NUM_ADDITIONAL_POINTS)/(float)POINTS_PER_PERIOD)*topToCenter);
                    // A short history would leave the path shorter than the overlay, so it is
                    // stretched to the overlay height plus 50dp.
                    if(sinWidth<mOverlay.getHeight()) sinWidth=(int)(mOverlay.getHeight()+Utilities.dpToPx(getContext(),50));
                    // Amplitude is a fifth of the overlay width, which keeps the wave's horizontal
                    // swing inside the screen.
                    int amplitude = mOverlay.getWidth() /5;
                    mBezierView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sinWidth));
                    mBezierView.setPathColor(currentUser.getPathColorString());
                    // The last argument is one more than the history size, and the drawn points
                    // come back asynchronously through onSinWaveDrawCompleted.
                    mBezierView.drawSinWave(amplitude, topToCenter, POINTS_PER_PERIOD,injectionList.size()+1);
                }

            }
        }
    };

    public ProgressFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress, container, false);

        mDisplayMetrics = getResources().getDisplayMetrics();
        mScrollView = (ScrollView) v.findViewById(R.id.progress_scroller);
        mOverlay = (FrameLayout) v.findViewById(R.id.progress_overlay);
        mBezierView = (BezierView) v.findViewById(R.id.progress_sinView2);
        mBackground = (FrameLayout) v.findViewById(R.id.fragment_progress_background);
        mUSerNameText = (TextView) v.findViewById(R.id.progress_name_text);

        CircleImageView historyButton = (CircleImageView) v.findViewById(R.id.progress_btn_history);
        CircleImageView debugButton = (CircleImageView) v.findViewById(R.id.progress_btn_debug);
        CircleImageView appointmentButton = (CircleImageView) v.findViewById(R.id.progress_btn_appoinment);
        historyButton.setOnClickListener(this);
        debugButton.setOnClickListener(this);
        appointmentButton.setOnClickListener(this);
        // The debug button is removed from layout unless App reports a test build.
        if(!App.get().isRHDTestBuild()) debugButton.setVisibility(View.GONE);


        // Inflated against mOverlay only to get suitable layout params; it stays detached until
        // drawGotInjectionButton adds it.
        mGotInjectionButton = inflater.inflate(R.layout.custom_view_got_injection, mOverlay, false);

        // The listener stays registered, but mPathLayoutDone makes each later layout pass a no-op.
        mBezierView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        mBezierView.setOnDrawListener(this);
        mPathLayoutDone = false;
        if (AppSettings.getInstance().shouldShowMainTutorial()) {
            new TutorialDialog(getContext(), false).initialize().show();

        }

        return v;
    }

    @Override
    public void onViewPagerScrolled(boolean isFragmentVisible) {
        // Only refreshes the path colour when the pager shows this fragment, since the user or
        // their colour may have changed on another page.
        if (isFragmentVisible) {
            User currentUser = AppSettings.getInstance().getCurrentUser();
            if (currentUser != null) {
                mBezierView.setPathColor(currentUser.getPathColorString());
                mBezierView.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views tagged with an Injection only show that injection's date. The callout button
        // carries an Integer tag instead, so it falls through to the switch.
        if (v.getTag() instanceof Injection) {
            Injection inj = (Injection) v.getTag();
            Toast.makeText(getContext(), DateUtils.getFormattedDate(inj.date), Toast.LENGTH_SHORT).show();
        } else {
            Calendar today, earliest;
            switch (v.getId()) {
                case R.id.custom_view_btn_gotInjection:


                    today = Calendar.getInstance();
                    earliest = null;
                    User currentUser = AppSettings.getInstance().getCurrentUser();
                    if (currentUser != null && !currentUser.injectionHistory.isEmpty()  ) {
                        earliest = Calendar.getInstance();
                        earliest.setTime(currentUser.injectionHistory.get(0).date);
                        // The latest entry sits at index 0 of injectionHistory, so earliest is the
                        // day after the last recorded injection.
                        earliest.add(Calendar.DATE, 1);
                    }

                    // Blocks a new entry when the day after the latest injection compares as not
                    // before today. For example, an injection recorded yesterday gives earliest
                    // equal to today, a comparison of 0, and the "yesterday" message. Test builds
                    // skip this check.
                    if (earliest != null && DateUtils.compareDateWithoutTime(earliest, today) >= 0 && !App.get().isRHDTestBuild()) {
                        int daysSinceLast=DateUtils.calculateDiffDays(new Date(), currentUser.injectionHistory.get(0).date);
                        String message=null;
                        if(daysSinceLast==0) message=getString(R.string.dialog_already_got_injection_today);
                        else if(daysSinceLast==1) message=getString(R.string.dialog_already_got_injection_yesterday);
                        else message=getString(R.string.dialog_already_got_injection,daysSinceLast);
                        Utilities.showOkDialog(getContext(), null, message, "OK", null, true);
                    } else {
                        // The button's tag is 1 when it sits on an uncollected treasure marker and
                        // 0 otherwise, as set in drawGotInjectionButton, and it is passed on to
                        // the dialog.
                        new InjectionDateDialog(getContext(), true, getChildFragmentManager(), this, (int) v.getTag()).initialize().show();
                    }
                    break;
                case R.id.progress_btn_history:

                    showInjectionHistory();
                    break;
                case R.id.progress_btn_debug:

                    new UserStatusDebugDialog(getContext(), true).initialize().show();
                    break;

                case R.id.progress_btn_appoinment:
                    // The alert is shown once. Its CONTINUE handler clears the flag before opening
                    // the dialog, and ProgressFragment.this is needed there because plain this
                    // would be the anonymous listener.
                    if(AppSettings.getInstance().shouldShowAppointmentAlert()){
                        Utilities.showOkDialog(getContext(), getString(R.string.appt_alert_title), getString(R.string.appt_alert_text),
                                "CONTINUE",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppSettings.getInstance().setShouldShowAppointmentAlert(false);
                                        AppointmentDialog aptDialog = new AppointmentDialog(getContext(), true, getChildFragmentManager(), ProgressFragment.this);
                                        aptDialog.initialize().show();
                                    }
                                },true);
                    }


                    else {
                        AppointmentDialog aptDialog = new AppointmentDialog(getContext(), true, getChildFragmentManager(), this);
                        aptDialog.initialize().show();
                    }
                    break;
            }
        }

    }

    private void showInjectionHistory() {
        // Same one-time pattern as the appointment alert: the disclaimer flag is cleared only when
        // the user continues, and only then does the history screen open.
        if (AppSettings.getInstance().shouldShowHistoryDisclaimer()) {
            Utilities.showOkDialog(getContext(), "Disclaimer", getString(R.string.disclaimer_history), "CONTINUE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettings.getInstance().setShouldShowHistoryDisclaimer(false);
                    startActivity(new Intent(getContext(), InjectionHistoryActivity.class));

                }
            });
        } else {
            startActivity(new Intent(getContext(), InjectionHistoryActivity.class));

        }

    }

    @Override
    public void onSinWaveDrawCompleted(ArrayList<Point> pointsList) {
        Log.d("on sin wave draw completed");
        int userIndicatorIndex;
        User currentUser = AppSettings.getInstance().getCurrentUser();
        // At most two points leave too few markers for the avatar and callout index arithmetic
        // below, so nothing is redrawn.
        if (currentUser != null&&pointsList.size()>2) {
            mIndicatorList.clear();
            // Clearing the overlay also removes the previous avatar and callout, which are
            // re-added by drawUserAvatar and drawGotInjectionButton.
            mOverlay.removeAllViews();


            createIndicatorImageViews(pointsList, currentUser);

            // With no history the avatar sits on the bottom marker. Otherwise it sits on the
            // topmost "done" marker. For example, 12 markers and 3 injections give index 9, with
            // done markers at 9, 10 and 11.
            if(currentUser.injectionHistory.size()==0) userIndicatorIndex=mIndicatorList.size()-1;

            else userIndicatorIndex=mIndicatorList.size()-currentUser.injectionHistory.size();

            drawUserAvatar(currentUser, userIndicatorIndex);
            // The callout goes on the marker just above the avatar, which is the next injection to
            // be taken.
            drawGotInjectionButton(DateUtils.getFormattedDateShort(currentUser.nextDueDate), currentUser, userIndicatorIndex-1);

        }
    }

    /**
     * Builds one marker per point, walking from the bottom of the path upward. Markers below the
     * injection count are drawn as taken, and the rest as pending. Every third point counted from
     * the bottom is a larger treasure marker.
     */
    private void createIndicatorImageViews(ArrayList<Point> pointsList, User currentUser) {
        ImageView indicatior;
        int resourceId = R.drawable.ic_marker_none;

    mIndicatorList.clear();
        int defaultSize = (int) Utilities.dpToPx(getContext(), 20);
        int bigSize = (int) Utilities.dpToPx(getContext(), 40);
        int widthHeight = defaultSize;
        int injectionsRemaining=currentUser.injectionHistory.size();
        for (int i = pointsList.size() - 1; i >= 0; i--) {  // start from the bottom
            indicatior = new ImageView(getContext());
            // Tag 1 marks an uncollected treasure, and drawGotInjectionButton reads it to keep the
            // treasure icon and tell the dialog. Every other marker keeps 0.
            indicatior.setTag(0);
            if (injectionsRemaining > 0) {
                // With 10 points, size - i is a multiple of 3 for i = 7, 4 and 1, so those three
                // points are treasures.
                if (i != pointsList.size() - 1 && (pointsList.size() - i) % 3 == 0) {
                    resourceId = R.drawable.ic_marker_treasure_collected;
                    widthHeight = bigSize;
                }  // every 3rd point is treasure
                else {
                    resourceId = R.drawable.ic_marker_done;
                    widthHeight = defaultSize;
                }
                injectionsRemaining--;
            } else {
                if (i != pointsList.size() - 1 && (pointsList.size() - i) % 3 == 0) {
                    resourceId = R.drawable.ic_marker_treasure;
                    widthHeight = bigSize;
                    indicatior.setTag(1);
                } else {
                    resourceId = R.drawable.ic_marker_none;
                    widthHeight = defaultSize;
                    indicatior.setTag(0);
                }
            }
            indicatior.setImageResource(resourceId);

            mOverlay.addView(indicatior, new FrameLayout.LayoutParams(widthHeight, widthHeight));
            // Points are marker centres, so half the marker size is subtracted to centre the 20dp
            // or 40dp view on its point.
            indicatior.setTranslationY(pointsList.get(i).y - widthHeight / 2);
            indicatior.setTranslationX(pointsList.get(i).x - widthHeight / 2);
// Inserting at the front while iterating backwards keeps mIndicatorList indices equal to
// pointsList indices.
mIndicatorList.add(0,indicatior);

        }
    }

    /**
     * Repaints the last history-size markers, counted from the bottom, with the taken icon.
     */
    private void drawHistory(User currentUser) {
        for (int i = 0; i < currentUser.injectionHistory.size(); i++) {

            mIndicatorList.get(mIndicatorList.size() - 1 - i).setImageResource(R.drawable.ic_marker_done);
        }

    }

    private void drawUserAvatar(User currentUser, int indicatorIndex) {
        int userImageH = (int) Utilities.dpToPx(getContext(), 120);
        int userImageW = (int) Utilities.dpToPx(getContext(), 120);
        int userImageMargin = (int) Utilities.dpToPx(getContext(), 15);
ImageView userIndicator=mIndicatorList.get(indicatorIndex);
        Point user=new Point((int)userIndicator.getX(),(int)userIndicator.getY());
        // getY includes the translation set in createIndicatorImageViews, so this scrolls the
        // marker to the vertical middle of the scroller.
        mScrollView.scrollTo(0, user.y-mScrollView.getHeight()/2);

        mUserAvatar = new ImageView(getContext());
        mUserAvatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mUserAvatar.setPadding(5, 5, 5, 5);

        mOverlay.addView(mUserAvatar, new FrameLayout.LayoutParams(userImageW, userImageH));
        mUserAvatar.setTranslationY(user.y - userImageH / 2);
        // A marker on the left half of the screen gets the 120dp avatar to its right after a 15dp
        // gap. Otherwise the avatar is placed so that its right edge meets the marker's left edge.
        mUserAvatar.setTranslationX(user.x < mDisplayMetrics.widthPixels / 2 ? user.x + userImageMargin : user.x - userImageW);
        currentUser.drawAvatar(getContext(), mUserAvatar, mBackground, true);
        mUSerNameText.setText(currentUser.fname);
    }

    private void drawGotInjectionButton(String dueDate, User currentUser, int indicatorIndex) {
        // The callout is a single reused view. Removing it first ensures addView never sees it
        // still attached, and removeView does nothing if it is already detached.
        mOverlay.removeView(mGotInjectionButton);
        mOverlay.addView(mGotInjectionButton);
        ImageView buttonIndicator = mIndicatorList.get(indicatorIndex);
        Point buttonPoint = new Point((int) buttonIndicator.getX(), (int) buttonIndicator.getY());

        final TextView button = (TextView) mGotInjectionButton.findViewById(R.id.custom_view_btn_gotInjection);
        final TextView due = (TextView) mGotInjectionButton.findViewById(R.id.custom_view_txt_injection_dueDate);
        final TextView time = (TextView) mGotInjectionButton.findViewById(R.id.customview_txt_appt_time);
        final TextView header = (TextView) mGotInjectionButton.findViewById(R.id.custom_view_txt_injectionDue);
        final CalloutView callout = (CalloutView) mGotInjectionButton.findViewById(R.id.customview_injection_callout);
        // A pending treasure keeps its treasure icon under the callout; any other marker becomes
        // the "next" marker.
        if ((int) buttonIndicator.getTag() == 1) {
            buttonIndicator.setImageResource(R.drawable.ic_marker_treasure);
            button.setTag(1);

        } else {
            buttonIndicator.setImageResource(R.drawable.ic_marker_next);
            button.setTag(0);
        }
        int daysToInjection = currentUser.getDaysToNextInjection();

        // Days to the next injection of 1, 0 and -1 get relative words. Any other value shows the
        // short formatted due date.
        if (daysToInjection == 1) due.setText(getString(R.string.tomorrow));
        else if (daysToInjection == 0) due.setText(getString(R.string.today));
        else if (daysToInjection == -1) due.setText(getString(R.string.yesterday));

        else due.setText(dueDate);
        time.setVisibility(currentUser.isDueDateEdited?View.VISIBLE:View.GONE);
        time.setText(DateUtils.getFormattedTime(currentUser.nextDueDate));

        // A negative day count means the due date has passed, so the button turns red and the
        // header says late, with appointment wording when the date was set manually.
        if (daysToInjection < 0) {
            button.setBackgroundResource(R.drawable.rounded_rect_red_filled);
            header.setText(currentUser.isDueDateEdited?getString(R.string.appt_late):getString(R.string.injection_late));

        } else {
            button.setBackgroundResource(R.drawable.rounded_rect_green_filled);
            header.setText(currentUser.isDueDateEdited?getString(R.string.appt_due):getString(R.string.injection_due));

        }
        button.setOnClickListener(this);

        // The callout's width and height are only known after layout, so positioning waits for the
        // next global layout and the listener then removes itself.
        mGotInjectionButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout container=(RelativeLayout)header.getParent();
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)container.getLayoutParams();
                int margin=(int)Utilities.dpToPx(getContext(),10);
                float x;
                int rotation;
                // buttonPoint is the marker's top-left corner. On the left half the callout starts
                // 25dp to the right of it and its arrow is rotated 180 degrees to point back at
                // the marker.
                if (buttonPoint.x < mDisplayMetrics.widthPixels / 2) {//indicator is on left side
                    x = buttonPoint.x + Utilities.dpToPx(getContext(), 25);
                    rotation = 180;
                    lp.setMargins(margin,0,0,0);
                } else  {
                    // On the right half the callout ends 15dp left of the marker's left edge.
                    x = buttonPoint.x - mGotInjectionButton.getWidth() - Utilities.dpToPx(getContext(), 15);
                    rotation = 0;
                    lp.setMargins(0,0,margin,0);

                }
                callout.setRotation(rotation);
                container.setLayoutParams(lp);
                mGotInjectionButton.setTranslationX(x);
                // Subtracting half the callout height and adding half the marker height aligns the
                // callout's centre with the marker's centre.
                mGotInjectionButton.setTranslationY(buttonPoint.y - mGotInjectionButton.getHeight() / 2 + buttonIndicator.getHeight() / 2);
                mGotInjectionButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }

    @Override
    public void newInjectionAdded() {
        // Calling the listener directly after clearing the flag recomputes the path length and
        // redraws it for the longer history without waiting for a layout pass.
        mPathLayoutDone = false;
        mLayoutListener.onGlobalLayout();

    }

    @Override
    public void onAppointmentSet(Date date) {
        Log.d("manual appointment set for: "+DateUtils.getFormattedDateWithTime(date));
        User currentUser = AppSettings.getInstance().getCurrentUser();
        if(currentUser!=null){
            // The user object is changed in memory before saving, so these values stay set on it
            // even when updateUser reports failure.
            currentUser.isDueDateEdited=true;
            currentUser.nextDueDate=date;
            // Notifications are rescheduled only after a successful save. All existing ones are
            // cleared first so that the old due date no longer fires.
            if (AppSettings.getInstance().updateUser(currentUser)) {
                mBezierView.invalidate();//This will trigger views update
                currentUser.clearAllScheduledNotifications();
                currentUser.setScheduledNotifications();
            } else {
                Utilities.showOkDialog(getContext(), "Save Error", getString(R.string.appointment_save_error_msg), "OK", null, false);


            }
        }

    }
}
