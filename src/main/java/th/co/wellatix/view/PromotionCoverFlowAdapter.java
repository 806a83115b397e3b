/*
 * Feeds promotion thumbnails to a FancyCoverFlow. The promotion list is read from DatabaseManager
 * when the adapter is built and again on notifyPromotionDataChanged. Each cover is an ImageView
 * that Glide fills from the promotion's thumbnail URL. Positions index that list directly, and
 * getItemId returns the position itself.
 */
package th.co.wellatix.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import th.co.wellatix.R;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.model.Promotion;

public class PromotionCoverFlowAdapter extends FancyCoverFlowAdapter {

    private Context context;

    private List<Promotion> mPromotions;

    public PromotionCoverFlowAdapter(Context context) {
        this.context = context;
        
        // Loading here makes getCount correct before the first layout.
        setPromotionList();
    }

    public void setPromotionList() {
        mPromotions = DatabaseManager.getInstance(context).getPromotions();
    }

    public void notifyPromotionDataChanged() {
        // Reload before notifying, since the adapter keeps its own list and a bare
        // notifyDataSetChanged would redraw the old data.
        setPromotionList();
        super.notifyDataSetChanged();
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        ImageView coverFlowImageView = null;
        // A recycled view is an ImageView made in the else branch, so the cast holds; only a new
        // one needs its scale type and size set.
        if (reusableView != null) {
            coverFlowImageView = (ImageView) reusableView;
        } else {
            coverFlowImageView = new ImageView(parent.getContext());
            coverFlowImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Width and height both use the cover flow height dimension, so each cover is square.
            int size = context.getResources().getDimensionPixelSize(R.dimen.promotion_coverflow_height);
            coverFlowImageView.setLayoutParams(new FancyCoverFlow.LayoutParams(size, size));
        }

        String url = mPromotions.get(position).getThumbnailUrl();
        // Glide shows the placeholder until the thumbnail arrives and replaces any earlier request
        // made on a recycled view.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.placeholder_product)
                .into(coverFlowImageView);
        return coverFlowImageView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mPromotions == null ? 0 : mPromotions.size();
    }

    @Override
    public Promotion getItem(int position) {
        return mPromotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
