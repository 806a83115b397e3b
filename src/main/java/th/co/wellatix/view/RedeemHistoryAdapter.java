/*
 * Shows the user's redemption history in a RecyclerView. setRedeemReceiptList copies the stored
 * history receipts from DatabaseManager, keeping only those with a redeem item; it runs at
 * construction and on notifyDataChanged. onBindViewHolder then fills each ReceiptViewHolder with
 * the item's image, name and pluralised points and the receipt's transaction date. A listener set
 * through setOnAdapterItemClickListener receives the tapped receipt.
 */
package th.co.wellatix.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import th.co.wellatix.R;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.model.RedeemItem;
import th.co.wellatix.model.RedeemReceipt;

public class RedeemHistoryAdapter extends RecyclerView.Adapter<ReceiptViewHolder> {

    private Context context;
    private List<RedeemReceipt> receiptList;
    /**
     * Optional; rows bound while it is null get no click handler.
     */
    private OnAdapterItemClickListener<RedeemReceipt> listener;

    public RedeemHistoryAdapter(Context context) {
        this.context = context;

        setRedeemReceiptList();
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params, but with attachToRoot false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_redeem_history, parent, false);

        return new ReceiptViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {
        final RedeemReceipt receipt = receiptList.get(position);
        RedeemItem redeemItem = receipt.getRedeemItem();
        // receiptList holds no receipt without a redeem item (see setRedeemReceiptList).
        if (redeemItem != null) {
            // A product has its own thumbnail; other types use the cash image
            if (redeemItem.getRedeemType() == RedeemItem.REDEEM_TYPE_PRODUCT) {
                Glide.with(context).load(redeemItem.getThumbnailUrl())
                        .placeholder(R.drawable.placeholder_product).into(holder.productImage);
            } else {
                holder.productImage.setImageResource(R.drawable.thumb_redeem_cash_sm);
            }

            holder.nameText.setText(redeemItem.getName());

            // Points are grouped by the default locale's NumberFormat, so 1500 becomes 1,500 in an
            // English locale, and the label is singular only when the points are exactly 1.
            holder.pointsText.setText(String.format("%s %s",
                    NumberFormat.getInstance().format(redeemItem.getRedeemPoints()), 
                    context.getString(redeemItem.getRedeemPoints() == 1 ? 
                            R.string.point : R.string.points)));

            // The pattern d MMM yyyy gives the day without padding, the short month name in the
            // default locale and a four-digit year.
            SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            holder.transactionDateText.setText(df.format(receipt.getTransactionDate()));

            // Set the listener before rows are bound, because a row bound earlier gets no handler
            // until it is bound again.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClickListener(receipt);
                    }
                });
            }
        }
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<RedeemReceipt> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts only receipts that have a redeem item, which are all that receiptList holds, so
        // positions passed to onBindViewHolder index it directly.
        int count = 0;
        if (receiptList != null && receiptList.size() > 0) {
            for (RedeemReceipt receipt : receiptList) {
                if (receipt.getRedeemItem() != null)
                    count++;
            }
        }

        return count;
    }

    private void setRedeemReceiptList() {
        // Only receipts that have a redeem item are listed, so every position binds a whole row.
        receiptList = new ArrayList<>();
        for (RedeemReceipt receipt : DatabaseManager.getInstance(context).getHistoryRedeemReceipts()) {
            if (receipt.getRedeemItem() != null)
                receiptList.add(receipt);
        }
    }

    /**
     * Call after the stored history changes: the adapter reads only its own list, so the reload
     * must come before the redraw.
     */
    public void notifyDataChanged() {
        setRedeemReceiptList();
        notifyDataSetChanged();
    }
}
