/*
 * Shows products for three categories in a horizontal cover flow, with a detail panel for the
 * centred item and a menu action that shares the product photo to Facebook. onViewCreated first
 * fills the list from the local database for "new", then asks the web service for products;
 * success() or failure() then reloads "new" from the database. mProductList is the shared state:
 * updateProductsUI replaces it, the inner adapter reads it on each call, and onItemSelected copies
 * one entry into mCurrentProduct for updateFullProductUI. Facebook's UiLifecycleHelper receives
 * every lifecycle callback so that share dialog results arrive through onActivityResult.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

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
import java.util.Locale;

import me.cafecode.lib.dotindicatorlib.DotIndicator;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.helper.UnitHelper;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;
import th.co.wellatix.manager.webservice.helper.ReadableError;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;
import th.co.wellatix.model.Product;

public class ProductsFragment extends Fragment implements View.OnClickListener, VolleyResponseCallback, AdapterView.OnItemSelectedListener {

    public static final String TAG = "ProductsFragment";
    /**
     * Created in onCreate and fed by onResume, onPause, onDestroy, onSaveInstanceState and
     * onActivityResult, so a share dialog started by shareProductToFacebook can report back.
     */
    private UiLifecycleHelper mUiHelper;

    /**
     * Set in onAttach. It is later cast to Activity to call runOnUiThread, so the host must be an
     * Activity.
     */
    private Context mContext;
    /**
     * Replaced as a whole by updateProductsUI. ProductCoverFlowAdapter has no copy of its own, so
     * after notifyDataSetChanged it shows whatever list this field holds.
     */
    private List<Product> mProductList;
    private Tracker tracker;

    private FancyCoverFlow mCoverFlow;
    private FancyCoverFlowAdapter mCoverFlowAdapter;
    private ProgressBar mProgressBar;
    private DotIndicator mIndicator;

    private RelativeLayout mFullDescriptionLayout;
    private ImageView mFullProductImage;
    private TextView mNameText;
    private TextView mPriceText;
    private TextView mDescriptionText;
    private TextView mBahtText;
    private ImageView mPriceBadgeView;
    /**
     * The product shown in the detail panel, set only by onItemSelected. updateFullProductUI reads
     * it.
     */
    private Product mCurrentProduct;

    private ImageView mArrow1Image;
    private ImageView mArrow2Image;
    private ImageView mArrow3Image;

    /**
     * Only created by requestProducts when no products are cached, so success() and failure()
     * check for null before dismissing it.
     */
    private ProgressDialog progressDialog;

    public ProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiHelper = new UiLifecycleHelper(getActivity(), null);
        mUiHelper.onCreate(savedInstanceState);
        tracker = ((WellaTixApplication) getActivity().getApplication()).getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_products, container, false);

        v.findViewById(R.id.btn_new_category).setOnClickListener(this);
        v.findViewById(R.id.btn_recommended_category).setOnClickListener(this);
        v.findViewById(R.id.btn_exclusive_category).setOnClickListener(this);

        mFullDescriptionLayout = (RelativeLayout) v.findViewById(R.id.full_product_description_container);
        mFullProductImage = (ImageView) v.findViewById(R.id.image_product);
        mNameText = (TextView) v.findViewById(R.id.name_text);
        mPriceText = (TextView) v.findViewById(R.id.price_text);
        mDescriptionText = (TextView) v.findViewById(R.id.descript_text);
        mBahtText = (TextView) v.findViewById(R.id.baht_text);
        mPriceBadgeView = (ImageView) v.findViewById(R.id.price_badge);
        mCoverFlow = (FancyCoverFlow) v.findViewById(R.id.coverflow);

        mArrow1Image = (ImageView) v.findViewById(R.id.img_arrow_1);
        mArrow2Image = (ImageView) v.findViewById(R.id.img_arrow_2);
        mArrow3Image = (ImageView) v.findViewById(R.id.img_arrow_3);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mIndicator = (DotIndicator) v.findViewById(R.id.indicator);
        mIndicator.setVisibility(View.INVISIBLE);

        mCoverFlowAdapter = new ProductCoverFlowAdapter();
        mCoverFlow.setAdapter(mCoverFlowAdapter);
        // Values of 1.0 for alpha, saturation and scale draw unselected items exactly like the
        // selected one, and a max rotation of 0 keeps them flat, so the cover flow looks like a
        // plain scrolling strip.
        mCoverFlow.setUnselectedAlpha(1.0f);
        mCoverFlow.setUnselectedSaturation(1.0f);
        mCoverFlow.setUnselectedScale(1.0f);
        mCoverFlow.setSpacing(UnitHelper.dpToPx(10));
        mCoverFlow.setMaxRotation(0);
        mCoverFlow.setScaleDownGravity(1.0f);
        mCoverFlow.setActionDistance(Integer.MAX_VALUE);
        // Each change of the centred item calls onItemSelected, which drives the detail panel.
        mCoverFlow.setOnItemSelectedListener(this);

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The size check returns early when the category is empty, so get(position) can't fail.
        // The progress bar shown here stays up until the Glide callbacks in updateFullProductUI
        // hide it.
        if (mProductList.size() != 0) {
            mCurrentProduct = mProductList.get(position);
            mIndicator.setActivedPosition(position);
            mProgressBar.setVisibility(View.VISIBLE);
            updateFullProductUI();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The database is read before the network request on purpose. requestProducts only shows
        // its blocking dialog when this read found no "new" products, so cached data appears at
        // once and the user is not blocked.
        updateProductsUI("new");
        requestProducts();
    }

    /**
     * Posted to the UI thread because it can be called from success() or failure(). Glide loads
     * the full image while the text fields are filled straight away.
     */
    private void updateFullProductUI() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(mContext).load(mCurrentProduct.getImageUrl()).crossFade().into(new GlideDrawableImageViewTarget(mFullProductImage) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The spinner is hidden once the image is ready or has failed, so it stays
                        // visible while loading.
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                });
                mNameText.setVisibility(View.VISIBLE);
                mPriceText.setVisibility(View.VISIBLE);
                mBahtText.setVisibility(View.VISIBLE);
                mPriceBadgeView.setVisibility(View.VISIBLE);

                mNameText.setText(mCurrentProduct.getName());

                // A price of zero or less hides the price text, the badge and the currency label
                // together. A positive price is printed with no decimals, e.g. 149.0 is shown as
                // "149".
                if (mCurrentProduct.getPrice() > 0) {
                    mPriceText.setVisibility(View.VISIBLE);
                    mPriceBadgeView.setVisibility(View.VISIBLE);
                    mBahtText.setVisibility(View.VISIBLE);
                    mPriceText.setText(String.format(Locale.getDefault(), "%.0f", mCurrentProduct.getPrice()));
                } else {
                    mPriceText.setVisibility(View.INVISIBLE);
                    mPriceBadgeView.setVisibility(View.INVISIBLE);
                    mBahtText.setVisibility(View.INVISIBLE);
                }

                // The description view is set to GONE rather than INVISIBLE, so it takes no space
                // when the product has no description.
                if (mCurrentProduct.getDescription() != null) {
                    mDescriptionText.setVisibility(View.VISIBLE);
                    mDescriptionText.setText(mCurrentProduct.getDescription());
                } else {
                    mDescriptionText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isAdded() guards the tracker, which is only set in onCreate; the hint can be set before
        // the fragment is attached. A screen view is sent whenever the hint is set while attached,
        // whatever its value.
        if (isAdded()) {
            tracker.setScreenName("Products");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void requestProducts() {
        // The dialog only appears when the cached list is null or empty. The request itself is
        // always sent, and its result comes back through success() or failure().
        if (mProductList == null || mProductList.size() == 0) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        }
        APIManager.getInstance(mContext).getProducts(this);
    }

    /**
     * Reads the database on the calling thread, then does the view work on the UI thread. Setting
     * selection 0 moves the strip back to the first product of the new category.
     */
    private void updateProductsUI(final String category) {
        mProductList = DatabaseManager.getInstance(mContext).getProducts(category);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCoverFlowAdapter.notifyDataSetChanged();
                mCoverFlow.setSelection(0);

                // An empty category hides the whole detail panel, so no details from the previous
                // category are left showing.
                if (mCoverFlowAdapter.getCount() == 0) {
                    mFullDescriptionLayout.setVisibility(View.INVISIBLE);
                } else {
                    mFullDescriptionLayout.setVisibility(View.VISIBLE);
                }

                // Only the arrow under the chosen category is shown. A category string other than
                // these three leaves the arrows as they were.
                switch (category) {
                    case "new":
                        mArrow1Image.setVisibility(View.VISIBLE);
                        mArrow2Image.setVisibility(View.INVISIBLE);
                        mArrow3Image.setVisibility(View.INVISIBLE);
                        break;
                    case "recommended":
                        mArrow1Image.setVisibility(View.INVISIBLE);
                        mArrow2Image.setVisibility(View.VISIBLE);
                        mArrow3Image.setVisibility(View.INVISIBLE);
                        break;
                    case "exclusive":
                        mArrow1Image.setVisibility(View.INVISIBLE);
                        mArrow2Image.setVisibility(View.INVISIBLE);
                        mArrow3Image.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_category:
                updateProductsUI("new");
                break;
            case R.id.btn_recommended_category:
                updateProductsUI("recommended");
                break;
            case R.id.btn_exclusive_category:
                updateProductsUI("exclusive");
                break;
        }
    }

    /**
     * Called when getProducts finishes. Reloading "new" from the database refreshes the strip, and
     * resets it to the "new" category even if the user switched meanwhile.
     */
    @Override
    public void success() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        updateProductsUI("new");
    }

    /**
     * On error the user sees a readable message in a dialog. The strip still reloads "new" from
     * the database, so any cached products stay usable offline.
     */
    @Override
    public void failure(VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        ReadableError readableError = VolleyErrorHelper.getReadableError(error);
        DialogHelper.showErrorDialog(getChildFragmentManager(), readableError);
        updateProductsUI("new");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback only logs the share result; the helper matches it to the call stored by
        // trackPendingDialogCall.
        mUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // A FacebookException from sharing, including the one shareProductToFacebook rethrows,
        // becomes a short toast. The item still falls through to the superclass result.
        if (id == R.id.action_share) {
            try {
                shareProductToFacebook();

            } catch (FacebookException e) {
                Toast.makeText(mContext, mContext.getString(R.string.error_facebook_app_not_install), Toast.LENGTH_SHORT).show();

            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Needs the full image to have finished loading. If there is no drawable yet it only shows the
     * loading text as a toast and shares nothing.
     */
    private void shareProductToFacebook() throws FacebookException {
        if (mFullProductImage.getDrawable() != null) {
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
            Bitmap productBitmap;
            // Glide usually sets a GlideBitmapDrawable. If the drawable is a plain BitmapDrawable
            // instead, the ClassCastException falls back to that cast.
            try {
                productBitmap = ((GlideBitmapDrawable) mFullProductImage.getDrawable()).getBitmap();
            } catch (ClassCastException e) {
                e.printStackTrace();
                productBitmap = ((BitmapDrawable) mFullProductImage.getDrawable()).getBitmap();
            }
            Bitmap wellaTixLogoBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.logo_original)).getBitmap();

            // The logo is scaled to 30% of the product width and keeps its aspect ratio. For
            // example, a 600 px wide product and a 400x100 logo give logoWidth 180 and logoHeight
            // 180 / 400 * 100 = 45.
            int logoWidth = (int) (productBitmap.getWidth() * 0.3);
            int logoHeight = (int) (1.0 * logoWidth / wellaTixLogoBitmap.getWidth() * wellaTixLogoBitmap.getHeight());
            wellaTixLogoBitmap = Bitmap.createScaledBitmap(wellaTixLogoBitmap, logoWidth, logoHeight, false);

            // The copy has the same size and config as the product bitmap. It is painted white
            // first so transparent parts of the product image come out white, then the product is
            // drawn, then the logo 20 px in from the top-left corner.
            Bitmap newProductBitmap = Bitmap.createBitmap(productBitmap.getWidth(), productBitmap.getHeight(), productBitmap.getConfig());
            Canvas canvas = new Canvas(newProductBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(productBitmap, 0, 0, null);
            canvas.drawBitmap(wellaTixLogoBitmap, 20, 20, null);

            try {
                FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(getActivity())
                        .addPhotos(Collections.singletonList(newProductBitmap))
                        .build();
                // present() starts the share and returns a pending call. The helper stores it so
                // the result can be sent to the callback in onActivityResult.
                mUiHelper.trackPendingDialogCall(shareDialog.present());
                progressDialog.dismiss();
            } catch (FacebookException e) {
                // The progress dialog is dismissed on both paths before the exception is rethrown
                // for onOptionsItemSelected to turn into a toast.
                progressDialog.dismiss();
                throw new FacebookException();
            }

        } else {
            Toast.makeText(mContext, getString(R.string.loading), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Binds mProductList to the cover flow, one square thumbnail image per product.
     */
    class ProductCoverFlowAdapter extends FancyCoverFlowAdapter {

        @Override
        public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
            ImageView imageView;
            // The square size comes from a dimension resource, so it is in pixels for the current
            // screen density.
            final int productCoverFlowDimen = getResources().getDimensionPixelSize(R.dimen.product_cover_flow);

            // A recycled view keeps the size, scale type and background set when it was created,
            // so only the image is loaded again below.
            if (reusableView != null) {
                imageView = (ImageView) reusableView;
            } else {
                imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(productCoverFlowDimen, productCoverFlowDimen));
                imageView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }

            // The transparent placeholder blanks a recycled view at once, so a thumbnail from an
            // earlier position is not shown while the new one loads.
            Glide.with(mContext).load(mProductList.get(position).getThumbnailUrl()).crossFade().placeholder(R.drawable.transparent).into(imageView);

            return imageView;
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero items, so the cover flow asks for no views before
            // the first database read.
            if (mProductList == null || mProductList.size() == 0)
                return 0;
            return mProductList.size();
        }

        @Override
        public Product getItem(int position) {
            return mProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for an empty list instead of indexing it. Otherwise the product's own id
            // is used as the item id.
            if (mProductList.size() == 0) {
                return 0;
            } else {
                return mProductList.get(position).getId();
            }

        }
    }

}
