/*
 * Holds the banner ImageView of the redemption list's header row, which RedemptionItemAdapter
 * shows or hides depending on the stored adverts.
 */
package th.co.wellatix.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import th.co.wellatix.R;

public class RedemptionHeadHolder extends RecyclerView.ViewHolder {

    ImageView headerImageView;

    public RedemptionHeadHolder(View itemView) {
        super(itemView);

        headerImageView = (ImageView) itemView.findViewById(R.id.banner_image_view);
    }
}
