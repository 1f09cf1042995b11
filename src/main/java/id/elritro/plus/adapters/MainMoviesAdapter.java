/*
 * Fills a RecyclerView with movie cards from a list of Movies, optionally turning position 0 into
 * an AdMob native express ad and showing a spinner row for each null entry. getItemViewType maps
 * each position to movie, ad or loading, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder casts to the holder it expects, so all three must agree on the type codes. A
 * scroll listener asks OnLoadMoreListener for the next page when the last row appears and sends
 * nothing more until removeLoadingItems, called by addMovies and addMovie, clears isLoading. The
 * adapter works on the caller's list object until clearMovies replaces it.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MainMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_AD = 2;
    private final int TYPE_MOVIE = 1;
    private final int TYPE_LOADING = 0;

    /**
     * When true, position 0 shows an ad instead of the Movies stored there; that entry stays in
     * the list and counts toward getItemCount.
     */
    private boolean showAds = false;

    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    private List<Movies> movies = new ArrayList<>();
    /**
     * True from a load-more request until removeLoadingItems runs; while true, reaching the last
     * row sends nothing.
     */
    private boolean isLoading;
    /**
     * Picks the admob_300 layout over admob_120 for the ad row.
     */
    private boolean largeAd = false;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MainMoviesAdapter (Context context, RecyclerView recyclerView, List<Movies> items, boolean largeAd, boolean showAds) {
        // Keeps the caller's list object, so every add and removal here also changes that list.
        this.movies = items;
        this.context = context;
        this.largeAd = largeAd;
        this.showAds = showAds;
       // Load-more is wired only when the RecyclerView already has a LinearLayoutManager at
       // construction.
       setupScrollListener(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_MOVIE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_movies_main, parent, false);
            viewHolder = new MovieViewHolder(view);
        } else if (viewType == TYPE_AD) {
            View view = null;
            if(largeAd) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_300, parent, false);
            else view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admob_120, parent, false);
            viewHolder = new AdViewHolder(view);
        }  else {
            // TYPE_LOADING, and any code other than movie or ad, gets the spinner row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MovieViewHolder) {
            final Movies movie = movies.get(position);
            MovieViewHolder viewHolder = (MovieViewHolder) holder;
            // movie is non-null here because null entries are typed TYPE_LOADING; entries with a
            // null id leave the recycled card unchanged.
            if (movie.id != null) {
                viewHolder.titleView.setText(movie.title);
                viewHolder.loveView.setText(movie.jumlah_favorit);
                viewHolder.hitsView.setText(movie.hits+"");
                AppUtils.loadImage(context,viewHolder.imageView,movie.image);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            // Reports the position captured at bind time.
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
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            // A new request is built on every bind, so each time the ad row is rebound after
            // scrolling away and back, the ad view loads again.
            AdRequest adRequest = new AdRequest.Builder().build();
            viewHolder.adView.loadAd(adRequest);
        } else {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Set on each bind so a recycled spinner keeps animating without a known progress
            // value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives TYPE_LOADING first; otherwise position 0 is TYPE_AD when showAds is
        // on, e.g. with showAds true, [m0, m1, null] maps to ad, movie, loading.
        return movies.get(position) != null ? (showAds ? position == 0 ? TYPE_AD : TYPE_MOVIE : TYPE_MOVIE) : TYPE_LOADING;
    }

    public void addMovies(List<Movies> data) {
        // Stripping placeholders first makes previousDataSize the real end, so the inserted range
        // starts right after the last movie.
        removeLoadingItems();
        int previousDataSize = getItemCount();
        int dataSize = data.size();
        movies.addAll(data);
        notifyItemRangeInserted(previousDataSize, dataSize);
    }

    /**
     * Appends one item after stripping placeholders; passing null appends a fresh placeholder that
     * shows as the loading row.
     */
    public void addMovie(Movies movie) {
        removeLoadingItems();
        int previousDataSize = getItemCount();
        movies.add(movie);
        notifyItemRangeInserted(previousDataSize, 1);
    }

    public void removeLoadingItems() {
        isLoading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (movies.get(i) == null) {
                movies.remove(i);
                notifyItemRemoved(i);
                // Stepping back rechecks index i, which now holds the next element, so runs of
                // adjacent nulls are all removed.
                i--;
            }
        }
    }

    public void clearMovies() {
        // Replaces the list rather than clearing it, so the constructor's list is left untouched
        // from here on.
        movies = new ArrayList<>();
        notifyDataSetChanged();
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listenerMore) {
        onLoadMoreListener = listenerMore;
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading && lastVisibleItem == getItemCount() - 1 && onLoadMoreListener != null) {
                        if (onLoadMoreListener != null) {
                            // Integer division gives the page to request, e.g. 25 items with
                            // loadMoreCount 10 gives page 2; a zero loadMoreCount would throw
                            // ArithmeticException.
                            int pageNumber = getItemCount() / MyApplication.loadMoreCount;
                            onLoadMoreListener.onLoadMore(pageNumber);

                        }
                        // Stays true until removeLoadingItems, so only one request goes out per
                        // arrival at the bottom.
                        isLoading = true;
                    }
                }
            });
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            // Looks up the row_loading progress bar; its animation mode is set again at every
            // bind.
            progressBar = (ProgressBar) view.findViewById(R.id.loadMore);
        }

    }

    public class AdViewHolder extends RecyclerView.ViewHolder{
        NativeExpressAdView adView;
        public AdViewHolder(View view) {
            super(view);
            adView = (NativeExpressAdView) view.findViewById(R.id.nativeAd);
            // Visibility follows the load result: VISIBLE on load, GONE on failure, so a failed ad
            // row takes no layout space.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }

    public class MovieViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView loveView;
        public TextView hitsView;
        public ImageView imageView;
        public CardView cardView;

        public MovieViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.moviesTitle);
            loveView = (TextView)view.findViewById(R.id.moviesLove);
            hitsView = (TextView)view.findViewById(R.id.moviesHits);
            imageView = (ImageView) view.findViewById(R.id.moviesImage);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Movies movie, int pos);
    }
}
