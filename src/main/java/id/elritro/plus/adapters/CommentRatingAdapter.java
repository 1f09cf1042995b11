/*
 * Binds ArtistRating entries to review cards showing decoded comment text, author name, relative
 * time, a star rating and a circular avatar; the rows take no taps. A scroll listener from the
 * constructor requests the next page when the last row is visible and sets loadingMore. addItems
 * or removeNullItems clears that flag. clearItems replaces the list with a new empty one.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.ArtistRating;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class CommentRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener itemClickListener;

    private List<ArtistRating> items = new ArrayList<>();

    private final int spanCount = 2;
    private final int viewTypeItem = 1;
    @SuppressWarnings("FieldCanBeLocal")
    private final int viewTypeHeader = 0;

    private boolean loadingMore;
    private int layoutType;
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private Boolean useFullWidth;

    @SuppressWarnings("unused")
    public interface OnItemClickListener {
    }

    /**
     * Keeps the caller's list as its backing list. Paging attaches only if the RecyclerView
     * already has a LinearLayoutManager.
     */
    public CommentRatingAdapter(
            Context context,
            List<ArtistRating> items,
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_rating, parent, false);
        if (layoutType == 1) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.grid_rating, parent, false);
        }
        if (layoutType == 2) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.grid_rating, parent, false);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unboxing useFullWidth means it must not be null.
        if (useFullWidth) {
            view.setLayoutParams(layoutParams);
        }
        return new RatingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RatingViewHolder) {
            final ArtistRating rating = items.get(position);
            final RatingViewHolder eHolder = (RatingViewHolder) holder;
            // Null ids bind nothing, leaving the recycled holder's previous content visible.
            if (rating.id != null) {
                // The comment text arrives Base64-encoded
                byte[] comment = Base64.decode(rating.comment.getBytes(), Base64.DEFAULT);
                // waktu_komentar must parse as a long, or NumberFormatException is thrown during
                // binding.
                long time = Long.parseLong(rating.waktu_komentar);

                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                eHolder.content.setText(new String(comment));
                eHolder.name.setText(rating.nama_pengguna);
                eHolder.time.setText(AppUtils.formatTimeAgo(time));
                // rating must parse as a float. For example, "3.5" fills three and a half stars if
                // the bar's step size allows; a non-numeric value throws NumberFormatException.
                eHolder.ratingBar.setRating(Float.parseFloat(rating.rating));

                // Loads a 1% thumbnail first, cross-fades to the full avatar and crops it to a
                // circle.
                Glide.with(context)
                        .load(rating.gambar_pengguna)
                        .thumbnail(0.01f).crossFade()
                        .transform(new CircleTransformation(context))
                        .into(eHolder.avatar);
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
    public class RatingViewHolder extends RecyclerView.ViewHolder {
        public TextView name, time, content;
        public ImageView avatar;
        public AppCompatRatingBar ratingBar;
        public CardView cardView;

        public RatingViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.cm_image);
            name = (TextView) view.findViewById(R.id.cm_name);
            time = (TextView) view.findViewById(R.id.cm_waktu);
            content = (TextView) view.findViewById(R.id.cm_isi);
            ratingBar = (AppCompatRatingBar) view.findViewById(R.id.cm_rating);
            cardView = (CardView) view.findViewById(R.id.ly_komentar);
        }
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // The layout manager is captured once here, so replacing it later leaves this listener
            // querying the old one.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // With no items the target is -1, which equals findLastVisibleItemPosition's
                    // result when nothing is visible.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Ask for the next page once the end of the list is reached
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // The page number is the count divided by MyApplication.loadMoreCount,
                            // rounding down; with 10, 14 ratings give page 1.
                            int currentPage = getItemCount() / MyApplication.loadMoreCount;
                            loadMoreListener.onLoadMore(currentPage);
                        }
                        // Prevents duplicate requests while the page loads; removeNullItems clears
                        // it.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addItems(List<ArtistRating> ratings) {
        removeNullItems();
        // Taken after removing nulls, so 8 ratings plus a null give start 8, and a batch of 8 is
        // notified at positions 8 to 15.
        int start = getItemCount();
        int itemCount = ratings.size();
        items.addAll(ratings);
        notifyItemRangeInserted(start, itemCount);
    }

    public void removeNullItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i += 1) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
                // Backs up one so the element shifted into index i is examined too.
                i--;
            }
        }
    }

    public void clearItems() {
        // A new list is created, so the caller's original list keeps its entries.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeItem;
    }
}
