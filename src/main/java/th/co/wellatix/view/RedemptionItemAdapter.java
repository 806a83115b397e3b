/*
 * Lists redeemable products in a RecyclerView with one header row mixed in. setRedemptionItemList
 * takes the products from DatabaseManager, adds a placeholder RedeemItem whose id is HEADER_ID,
 * and sorts everything by redeem type, so the header lands wherever its type sorts.
 * getItemViewType then picks the header or item layout by that id. onBindViewHolder fills item
 * rows with name, points, label and thumbnail. It shows the header banner only for an
 * authenticated user whose first advert has not yet ended.
 */
package th.co.wellatix.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import th.co.wellatix.R;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.model.Adverts;
import th.co.wellatix.model.RedeemItem;

public class RedemptionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int RECYCLER_HEADER = 1;
    public static final int RECYCLER_ITEMS = 2;

    /**
     * Any item with this id is treated as the header by getItemViewType, so a stored item with id
     * -11 would also be drawn as a header.
     */
    private static final int HEADER_ID = -11;

    private List<RedeemItem> redeemItemList;
    private Context context;

    private OnAdapterItemClickListener<RedeemItem> listener;

    public RedemptionItemAdapter(Context context) {
        this.context = context;

        setRedemptionItemList();
    }

    private void setRedemptionItemList() {
        redeemItemList = DatabaseManager.getInstance(context).getRedeemProducts();

        // Placeholder item that marks the header position
        RedeemItem redeemItem = new RedeemItem();
        redeemItem.setId(HEADER_ID);
        // The check keeps a second header out when the returned list already holds one that
        // RedeemItem.equals judges equal to it.
        if (!redeemItemList.contains(redeemItem)) {
            redeemItemList.add(redeemItem);
        }

        // Types are compared as strings, not numbers, so type 10 sorts before type 2. The header's
        // place depends on the type that new RedeemItem() leaves it with. Collections.sort is
        // stable, so items of equal type keep their database order.
        Collections.sort(redeemItemList, new Comparator<RedeemItem>() {
            @Override
            public int compare(RedeemItem lhs, RedeemItem rhs) {
                return String.valueOf(lhs.getRedeemType())
                        .compareTo(String.valueOf(rhs.getRedeemType()));
            }
        });
    }

    /**
     * Rebuilds the list, header included, before redrawing all rows.
     */
    public void notifyDataChanged() {
        setRedemptionItemList();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // viewType comes from getItemViewType, so only the two constants occur here.
        switch (viewType) {
            case RECYCLER_HEADER:
                View viewHeader = LayoutInflater.from(context)
                        .inflate(R.layout.adapter_redemption_header, parent, false);
                holder = new RedemptionHeadHolder(viewHeader);
                break;

            case RECYCLER_ITEMS:
                View viewItem = LayoutInflater.from(context)
                        .inflate(R.layout.adapter_redemption_item, parent, false);
                holder = new RedemptionItemHolder(viewItem);
                break;

            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a RedemptionItemHolder is treated as the header below.
        final RedeemItem item = redeemItemList.get(position);

        if (holder instanceof RedemptionItemHolder) {
            ((RedemptionItemHolder) holder).nameText.setText(item.getName());
            ((RedemptionItemHolder) holder).pointsText.setText(
                    String.format("%s", NumberFormat.getInstance().format(item.getRedeemPoints())));

            ((RedemptionItemHolder) holder).labelPointsText.setText(item.getRedeemPoints() == 1 ?
                    R.string.point : R.string.points);
            
            // Signature changes every hour so cached thumbnails are refreshed
            Glide.with(context)
                    .load(item.getThumbnailUrl())
                    .placeholder(R.drawable.placeholder_product)
                    .fitCenter()
                    .signature(new StringSignature(Long.toString(System.currentTimeMillis() / (60 * 60 * 1000))))
                    .into(((RedemptionItemHolder) holder).itemImage);

            // Rows bound before a listener is set get no click handler until they are bound again.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClickListener(item);
                    }
                });
            }
        } else {
            // The banner needs an authenticated user, at least one stored advert and an end date
            // not yet past; failing any of these hides it with GONE.
            APIAuthentication auth = APIAuthentication.getInstance(context);
            if (auth.isAuthenticated()) {
                List<Adverts> adverts = DatabaseManager.getInstance(context).getAdverts();
                if (adverts.size() > 0) {
                    Calendar currentDate = Calendar.getInstance();
                    // diff is the end date minus now in milliseconds, so an advert ending this
                    // very millisecond gives 0 and still shows. Only the first advert in
                    // DatabaseManager's order is checked.
                    long diff = adverts.get(0).getEndDate().getTime() - currentDate.getTime().getTime();
                    // Visibility is set in both branches because a recycled header may still be
                    // GONE from an earlier bind.
                    if (diff >= 0) {
                        ((RedemptionHeadHolder) holder).headerImageView.setVisibility(View.VISIBLE);
                        // asBitmap loads a still image, so an animated banner shows only one
                        // frame.
                        Glide.with(context).load(adverts.get(0).getUrlStandard())
                                .asBitmap()
                                .into(((RedemptionHeadHolder) holder).headerImageView);
                    } else {
                        ((RedemptionHeadHolder) holder).headerImageView.setVisibility(View.GONE);
                    }
                } else {
                    ((RedemptionHeadHolder) holder).headerImageView.setVisibility(View.GONE);
                }
            } else {
                ((RedemptionHeadHolder) holder).headerImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        RedeemItem item = redeemItemList.get(position);
        // Compares ids only, so the header is found wherever the sort placed it.
        if (item.getId() == HEADER_ID) return RECYCLER_HEADER;
        else return RECYCLER_ITEMS;
    }

    @Override
    public int getItemCount() {
        // Includes the header row, so an empty product list still yields 1.
        return redeemItemList.size();
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<RedeemItem> listener) {
        this.listener = listener;
    }
}
