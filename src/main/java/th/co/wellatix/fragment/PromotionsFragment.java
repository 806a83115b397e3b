/*
 * Shows promotions in a cover-flow strip with a large image of the selected one, advances the
 * strip on a timer, and lets the user share the shown image to Facebook as a photo. Promotions are
 * read from the local database in onCreate, and each onResume asks the API for fresh ones;
 * success() then refreshes the adapter. Selecting an item loads that promotion's image URL with
 * Glide into the large image view, and touching either view pauses the timer until the finger
 * lifts. The Facebook UiLifecycleHelper receives each lifecycle call and the activity result so
 * that a share dialog started here can report back.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;
import th.co.wellatix.manager.webservice.helper.ReadableError;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;
import th.co.wellatix.model.Promotion;
import th.co.wellatix.view.PromotionCoverFlowAdapter;

public class PromotionsFragment extends Fragment implements AdapterView.OnItemSelectedListener, VolleyResponseCallback,
        View.OnTouchListener {

    public static final String LOG_TAG = PromotionsFragment.class.getSimpleName();

    /**
     * Set in onAttach and cast to Activity in several places, so the fragment must be attached to
     * an Activity.
     */
    private Context mContext;

    private FancyCoverFlow mCoverFlow;
    private PromotionCoverFlowAdapter mCoverFlowAdapter;
    private ImageView mPromotionImage;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;

    private UiLifecycleHelper mUiHelper;

    /**
     * Both values are milliseconds as passed to Timer.schedule: the first slide comes 15 s after
     * start, then one every 5 s.
     */
    private static final int AUTO_SLIDE_DELAY = 15000;
    private static final int AUTO_SLIDE_PERIOD = 5000;
    /**
     * Replaced on every startAutoPaging, because a cancelled Timer cannot be scheduled again.
     */
    private Timer autoSlideTimer;

    /**
     * Read once in onCreate. A null value makes requestPromotions show a blocking progress dialog,
     * and onItemSelected indexes it by cover-flow position.
     */
    private List<Promotion> mPromotions;

    private Tracker tracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No status callback is given here; share results are handled in onActivityResult instead.
        mUiHelper = new UiLifecycleHelper((Activity) mContext, null);
        mUiHelper.onCreate(savedInstanceState);

        tracker = ((WellaTixApplication) mContext.getApplicationContext()).getDefaultTracker();

        mPromotions = DatabaseManager.getInstance(mContext).getPromotions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotions, container, false);

        mCoverFlow = (FancyCoverFlow) rootView.findViewById(R.id.coverflow);
        mCoverFlowAdapter = new PromotionCoverFlowAdapter(mContext);
        mCoverFlow.setAdapter(mCoverFlowAdapter);
        // Unselected covers keep full opacity but lose their colour and are drawn at half size;
        // the negative spacing makes neighbours overlap and rotation is off.
        mCoverFlow.setUnselectedAlpha(1.0f);
        mCoverFlow.setUnselectedSaturation(0.0f);
        mCoverFlow.setUnselectedScale(0.5f);
        mCoverFlow.setSpacing(-40);
        mCoverFlow.setMaxRotation(0);
        mCoverFlow.setScaleDownGravity(0.2f);
        mCoverFlow.setActionDistance(Integer.MAX_VALUE);
        mCoverFlow.setOnItemSelectedListener(this);
        // Both touch listeners feed onTouch, which pauses auto paging while the user touches.
        mCoverFlow.setOnTouchListener(this);

        mPromotionImage = (ImageView) rootView.findViewById(R.id.image);
        mPromotionImage.setOnTouchListener(this);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Needed for onCreateOptionsMenu to add the share action.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the fragment is added, when the tracker from onCreate may not
        // exist yet, so the screen view is sent only once added.
        if (isAdded()) {
            tracker.setScreenName("Promotions");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();

        // The request runs asynchronously, so the adapter is refreshed now with the data at hand
        // and again in success(). The timer started here is cancelled in onPause.
        requestPromotions();
        updateCoverFlow();
        startAutoPaging();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
        stopAutoPaging();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A FacebookException from the share path is shown as a toast saying the Facebook app is
        // not installed.
        if (item.getItemId() == R.id.action_share) {
            try {
                sharePromotionToFacebook();
            } catch (FacebookException e) {
                Toast.makeText(mContext, mContext.getString(R.string.error_facebook_app_not_install),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the result of the Facebook share dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper matches the result to the call tracked in sharePromotionToFacebook and
        // reports it through onError or onComplete.
        mUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Toast.makeText(mContext, R.string.share_promotion_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Toast.makeText(mContext, R.string.share_promotion_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The bar stays visible until Glide reports the image ready.
        mProgressBar.setVisibility(View.VISIBLE);

        // mPromotions must be non-null and hold an entry for every adapter position the cover flow
        // can select.
        Glide.with(mContext).load(mPromotions.get(position).getImageUrl()).crossFade()
        .into(new GlideDrawableImageViewTarget(mPromotionImage) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void success() {
        // The dialog exists only if the cache was empty at request time, hence the null and
        // isShowing checks.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        updateCoverFlow();
    }

    @Override
    public void failure(VolleyError error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The Volley error is turned into readable text and shown in an error dialog owned by the
        // child fragment manager.
        ReadableError e = VolleyErrorHelper.getReadableError(error);
        DialogHelper.showErrorDialog(getChildFragmentManager(), e);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event cancels the timer, and only ACTION_UP starts a new one, so sliding
        // resumes 15 s after the finger lifts. Returning false leaves the touch to the views' own
        // scrolling and selection.
        stopAutoPaging();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startAutoPaging();
        }
        return false;
    }

    private void requestPromotions() {
        if (mPromotions == null) {
            // The blocking dialog is shown only when nothing was cached. Otherwise the cached list
            // stays on screen during the refresh.
            mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading));
        }
        // Passing this routes the outcome to success() or failure().
        APIManager.getInstance(getContext()).getPromotions(this);
    }

    private void updateCoverFlow() {
        mCoverFlowAdapter.notifyPromotionDataChanged();
    }


    private void startAutoPaging() {
        autoSlideTimer = new Timer();
        TimerTask autoSlideTimerTask = new TimerTask() {
            @Override
            public void run() {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count check prevents a modulo by zero when no promotions are loaded.
                        if (mCoverFlowAdapter.getCount() > 0) {
                            // Wraps around at the end: with 4 items and position 3 selected, (3 +
                            // 1) % 4 = 0, which returns to the first.
                            int nextPosition = (mCoverFlow.getSelectedItemPosition() + 1) % mCoverFlowAdapter.getCount();
                            mCoverFlow.setSelection(nextPosition, true);
                        }
                    }
                });

            }
        };
        autoSlideTimer.schedule(autoSlideTimerTask, AUTO_SLIDE_DELAY, AUTO_SLIDE_PERIOD);
    }

    private void stopAutoPaging() {
        if (autoSlideTimer != null) {
            // Cancelling stops future runs; the field is not cleared, since startAutoPaging always
            // creates a new Timer.
            autoSlideTimer.cancel();
        }
    }

    private void sharePromotionToFacebook() throws FacebookException {
        // No drawable means the image is still loading, so the else branch only shows the loading
        // text.
        if (mPromotionImage.getDrawable() != null) {

            // The last two arguments make the dialog indeterminate and not cancelable by the user.
            mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading), true, false);

            Bitmap promotionBitmap = null;
            try {
                // Glide usually supplies a GlideBitmapDrawable. Any other drawable type falls back
                // to drawing its current drawable into a new bitmap.
                promotionBitmap = ((GlideBitmapDrawable) mPromotionImage.getDrawable()).getBitmap();
            }
            catch (ClassCastException e) {
                e.printStackTrace();
                promotionBitmap = drawableToBitmap(mPromotionImage.getDrawable().getCurrent());
            }

            if (promotionBitmap != null) {
                try {
                    FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder((Activity) mContext)
                            .addPhotos(Collections.singletonList(promotionBitmap))
                            .build();
                    // Tracking the pending call lets onActivityResult route the dialog's result
                    // back to the callback there.
                    mUiHelper.trackPendingDialogCall(shareDialog.present());

                    mProgressDialog.dismiss();

                } catch (FacebookException e) {
                    mProgressDialog.dismiss();
                    // The progress dialog is closed first, then a new exception is thrown so
                    // onOptionsItemSelected shows its toast; the original message is not passed
                    // on.
                    throw new FacebookException();
                }
            }
        } else {
            Toast.makeText(mContext, getString(R.string.loading), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Intrinsic sizes can be -1 or 0, for example for a plain colour, and createBitmap
            // rejects sizes below 1, so both are clamped to at least 1 pixel.
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable paints within its bounds, so they are set to the full canvas before
            // drawing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

}
