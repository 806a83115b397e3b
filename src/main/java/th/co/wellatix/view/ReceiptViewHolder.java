/*
 * Holds the image and text views of one redemption history row. They are looked up once by id from
 * the inflated row, so RedeemHistoryAdapter can refill them on every bind.
 */
package th.co.wellatix.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import th.co.wellatix.R;

public class ReceiptViewHolder extends RecyclerView.ViewHolder {

    public ImageView productImage;
    public TextView nameText;
    public TextView pointsText;
    public TextView transactionDateText;

    public ReceiptViewHolder(View itemView) {
        super(itemView);

        // Each lookup returns null if the inflated layout lacks that id, which shows up only when
        // the adapter binds the row.
        productImage = (ImageView) itemView.findViewById(R.id.receipt_adapter_item_image);
        nameText = (TextView) itemView.findViewById(R.id.receipt_adapter_item_name_text);
        pointsText = (TextView) itemView.findViewById(R.id.receipt_adapter_item_points_text);
        transactionDateText = (TextView) itemView.findViewById(R.id.receipt_adapter_transaction_date);
    }
}
