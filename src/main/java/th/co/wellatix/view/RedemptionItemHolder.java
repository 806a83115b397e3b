/*
 * Holds the title, points, points label and image views of one redemption item row. They are found
 * once by id so RedemptionItemAdapter can refill them on every bind.
 */
package th.co.wellatix.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import th.co.wellatix.R;

public class RedemptionItemHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView pointsText;
    public TextView labelPointsText;
    public ImageView itemImage;

    public RedemptionItemHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.redemption_item_title_text);
        pointsText = (TextView) itemView.findViewById(R.id.redemption_item_points_text);
        // labelPointsText carries the singular or plural word, kept apart from the number in
        // pointsText.
        labelPointsText = (TextView) itemView.findViewById(R.id.redemption_item_label_points_text);
        itemImage = (ImageView) itemView.findViewById(R.id.redemption_item_image);
    }
}
