/*
 * Shows movies in a RecyclerView as compact cards with title, view count and image, all of a
 * single view type. The constructor keeps the caller's list and attaches a scroll listener that
 * asks OnLoadMoreListener for the next page when the last row becomes visible. addMovies appends
 * results after removeLoadingItems strips null entries and re-enables paging. Taps on a card's
 * image or body report the bound movie and its position to OnItemClickListener.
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
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SideMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_AD = 2;
    private final int TYPE_MOVIE = 1;
    private final int TYPE_LOADING = 0;

    private Context context;
    private List<Movies> movies = new ArrayList<>();
    /**
     * True from a load-more request until removeLoadingItems runs; while true, reaching the last
     * row sends nothing.
     */
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;

    public OnItemClickListener onItemClickListener;
    /**
     * Unboxed in onCreateViewHolder, so it must be non-null; when true each card gets full-width
     * params.
     */
    private Boolean fullWidth;
    private int spanCount;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SideMoviesAdapter(Context context, List<Movies> items, RecyclerView recyclerView, int spanCount, Boolean fullWidth) {
        // Keeps the caller's list object, so addMovies and removeLoadingItems also change that
        // list.
        this.movies = items;
        this.context = context;
        this.spanCount = spanCount;
        // Load-more is wired only if the RecyclerView already has a LinearLayoutManager at
        // construction.
        setupScrollListener(recyclerView);
        this.fullWidth = fullWidth;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_movies_samping, parent, false);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width replaces the inflated params so the card spans the row.
        if(fullWidth) view.setLayoutParams(linearLayout);
        return new SideMovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SideMovieViewHolder) {
            final Movies movie = movies.get(position);
            SideMovieViewHolder viewHolder = (SideMovieViewHolder) holder;
            // Entries with a null id skip binding and keep the recycled card's old content.
            if (movie.id != null) {
                viewHolder.titleView.setText(movie.title);
                // The count gets a " views" suffix, e.g. hits 1200 shows as "1200 views".
                viewHolder.hitsView.setText(movie.hits + " views");
                AppUtils.loadImage(context,viewHolder.imageView,movie.image);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            // Reports the position captured when the card was bound.
                            onItemClickListener.onItemClick(view, movie, position);
                        }
                    }
                });
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, movie, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position, null placeholders included, uses the movie card.
        return TYPE_MOVIE;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && onLoadMoreListener != null) {
                        if (onLoadMoreListener != null) {
                            // Integer division gives the page to request, e.g. 12 items with
                            // loadMoreCount 6 gives page 2; a zero loadMoreCount would throw
                            // ArithmeticException.
                            int pageNumber = getItemCount() / MyApplication.loadMoreCount;
                            onLoadMoreListener.onLoadMore(pageNumber);
                        }
                        // Stays true until removeLoadingItems, so one request goes out per arrival
                        // at the bottom.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addMovies(List<Movies> data) {
        // Stripping placeholders first makes previousDataSize the real end of the list, so the
        // inserted range starts right after the last movie.
        removeLoadingItems();
        int previousDataSize = getItemCount();
        int dataSize = data.size();
        movies.addAll(data);
        notifyItemRangeInserted(previousDataSize, dataSize);
    }

    public void removeLoadingItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (movies.get(i) == null) {
                movies.remove(i);
                notifyItemRemoved(i);
                // Stepping back rechecks index i, which now holds the element shifted down, e.g.
                // [A, null, null] becomes [A].
                i--;
            }
        }
    }

    public class SideMovieViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView hitsView;
        public ImageView imageView;
        public CardView cardView;

        public SideMovieViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.moviesTitle);
            hitsView = (TextView)view.findViewById(R.id.moviesHits);
            imageView = (ImageView) view.findViewById(R.id.moviesImage);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Movies movie, int pos);
    }
}
