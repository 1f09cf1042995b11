/*
 * Binds a list of Artist entries to cards showing name and image, and forwards taps and
 * end-of-list scrolling to listeners the caller sets. The constructor attaches a scroll listener.
 * When the last row is visible, that listener requests a page and raises loadingMore, which blocks
 * further requests until addItems, through removeNullItems, lowers it again. Every position uses
 * one view type and one layout.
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
import id.elritro.plus.models.Artist;
import id.elritro.plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener itemClickListener;

    private List<Artist> items = new ArrayList<>();

    private final int spanCount = 2;
    private final int viewTypeItem = 1;
    @SuppressWarnings("FieldCanBeLocal")
    private final int viewTypeHeader = 0;

    private boolean loadingMore;
    private int layoutType;
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private Boolean useFullWidth;

    /**
     * Keeps the caller's list itself, not a copy. The RecyclerView needs its layout manager before
     * this runs, since setupScrollListener checks it only once.
     */
    public ArtistAdapter(
            Context context,
            List<Artist> items,
            RecyclerView recyclerView,
            int layoutType,
            Boolean useFullWidth
    ) {
        this.items = items;
        this.context = context;
        this.layoutType = layoutType;
        setupScrollListener(recyclerView);
        this.useFullWidth = useFullWidth;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Artist artist, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_movies_samping, parent, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Swaps in full-width, wrap-height params. useFullWidth is unboxed here, so a null value
        // would throw.
        if (useFullWidth) {
            view.setLayoutParams(layoutParams);
        }
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ArtistViewHolder) {
            final Artist artist = items.get(position);
            final ArtistViewHolder eHolder = (ArtistViewHolder) holder;
            // Rows with a null artist_id bind nothing and keep whatever the recycled holder showed
            // before.
            if (artist.artist_id != null) {
                eHolder.title.setText(artist.artist_name);

                AppUtils.loadImage(context, eHolder.image, artist.artist_image);

                // The image and the card report the same artist and the position captured at bind
                // time. itemClickListener is read at click time, so a listener set later still
                // receives taps.
                eHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, artist, position);
                        }
                    }
                });

                eHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, artist, position);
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

    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    @SuppressWarnings("UnusedDeclaration")
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        public TextView title, hits;
        public ImageView image;
        public CardView cardView;

        public ArtistViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.moviesTitle);
            image = (ImageView) view.findViewById(R.id.moviesImage);
            hits = (TextView) view.findViewById(R.id.moviesHits);
            // Blanks the hit-count text that the shared movie layout carries.
            hits.setText("  ");
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager gets the listener.
        // With any other layout manager, no page is ever requested.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Ask for the next page once the end of the list is reached
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // Integer division of the item count by MyApplication.loadMoreCount;
                            // if that were 10, 25 items would give page 2.
                            int currentPage = getItemCount() / MyApplication.loadMoreCount;
                            loadMoreListener.onLoadMore(currentPage);
                        }
                        // Stops repeated scroll events at the end from sending the same request
                        // again until removeNullItems resets the flag.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addItems(List<Artist> artists) {
        removeNullItems();
        // Counted after nulls are removed: 10 artists plus one null give start 10, so 10 new ones
        // are notified as positions 10 to 19.
        int start = getItemCount();
        int itemCount = artists.size();
        items.addAll(artists);
        notifyItemRangeInserted(start, itemCount);
    }

    public void removeNullItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i += 1) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
                // Steps back so the element shifted into slot i is checked too; in [a, null, null,
                // b] both nulls are removed at index 1 in turn.
                i--;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeItem;
    }
}
