/*
 * RecyclerView adapter that shows Recent items as cards with a title and image, reports taps to an
 * OnItemClickListener, and asks for more data through an OnLoadMoreListener. The constructor hooks
 * a scroll listener onto the RecyclerView. When the last row becomes visible, that listener fires
 * one load-more request and sets isLoading. addItems clears the flag through removeNullItems and
 * appends the next page, so each load-more must be answered with an addItems call.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Recent;
import id.elritro.plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType always returns typeItem, so every row is built as a RecentViewHolder.
     */
    private final int typeLoading = 2, typeItem = 1, typeHeader = 0;

    /**
     * The constructor replaces this with the caller's list, so addItems and clearItems change that
     * same list.
     */
    private List<Recent> items = new ArrayList<>();

    private Context context;
    public OnItemClickListener itemClickListener;

    private Boolean useFullWidth;

    /**
     * Every mode, 1, 2 or any other, inflates grid_recent.
     */
    private int layoutMode;

    private OnLoadMoreListener loadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Recent obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    /**
     * attachLoadMoreScroll needs the view's layout manager already set; otherwise no scroll
     * listener is added and load-more never fires.
     */
    public RecentAdapter(Context context, List<Recent> items, RecyclerView view, int layoutMode, Boolean useFullWidth) {
        this.items = items;
        this.context = context;
        this.layoutMode = layoutMode;
        this.attachLoadMoreScroll(view);
        this.useFullWidth = useFullWidth;
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Set when a load-more request fires and cleared only by removeNullItems, so no second request
     * fires until data is added.
     */
    private boolean isLoading;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_recent, parent, false);
        if (layoutMode == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_recent, parent, false);
        }
        if (layoutMode == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_recent, parent, false);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // When set, the card's width is forced to MATCH_PARENT, overriding the layout's own width.
        if (useFullWidth) {
            v.setLayoutParams(params);
        }

        return new RecentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecentViewHolder) {
            final Recent recent = items.get(position);
            final RecentViewHolder vItem = (RecentViewHolder) holder;
            // Rows whose aid is null get no title, image or click listeners set here.
            if (recent.getAid() != null) {

                //jika tdak ada episode, ya udah, tampilkan judul biasa aja
                String title = recent.getTitle();
                // The title is the same with or without an episode, but getEpisode must not return
                // null.
                if (!recent.getEpisode().isEmpty()) {
                    title = recent.getTitle();
                }
                vItem.titleView.setText(title);
                AppUtils.loadImage(context, vItem.imageView, recent.getImage());
                vItem.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // position is captured when the row is bound, so a row moved later by
                            // insertions still reports its old index.
                            itemClickListener.onItemClick(view, recent, position);
                        }
                    }
                });
                vItem.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, recent, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    private void attachLoadMoreScroll(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Fires when the last visible row is the final item. Example: with 25 items
                    // and loadMoreCount 10, the page passed is 25 / 10 = 2 by integer division.
                    int pos = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading && pos == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            int currentPage = getItemCount() / MyApplication.loadMoreCount;
                            loadMoreListener.onLoadMore(currentPage);
                        }
                        isLoading = true;
                    }
                }
            });
        }
    }

    public void addItems(List<Recent> items) {
        removeNullItems();
        int position = getItemCount();
        int itemCount = items.size();
        // The new rows are inserted at the old end position and announced as one range.
        this.items.addAll(items);
        notifyItemRangeInserted(position, itemCount);
    }

    public void removeNullItems() {
        this.isLoading = false;
        // Removes each null entry with its own notification; the i-- re-checks the index that the
        // next element shifted into.
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
    }

    public void resetItems() {
        // Swaps in a new list, so later changes no longer reach the list the caller passed in.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void clearItems() {
        int size = this.items.size();
        if (size > 0) {
            // Removing from the front size times empties the list, followed by one range-removed
            // notification.
            for (int i = 0; i < size; i++) {
                this.items.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ImageView imageView;

        public CardView cardView;

        public RecentViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.moviesTitle);
            imageView = (ImageView) v.findViewById(R.id.moviesImage);
            cardView = (CardView) v.findViewById(R.id.card_view);
        }

    }

}
