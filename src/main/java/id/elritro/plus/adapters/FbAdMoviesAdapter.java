/*
 * Fills a RecyclerView with movie cards from a list of Movies and, when the application flags
 * allow it, puts a Facebook native ad at one position instead of a movie. The constructor keeps
 * the caller's list and attaches a scroll listener. For each position, getItemViewType picks card
 * or ad, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. When the
 * last row comes into view, OnLoadMoreListener is asked for the next page, and no further request
 * is sent until removeLoadingItems (called by addMovies) clears loadingMore. Null entries stay in
 * the list as blank cards until removeLoadingItems strips them.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FbAdMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_AD = 2;
    private final int TYPE_MOVIE = 1;
    private final int TYPE_LOADING = 0;

    private Context context;
    private List<Movies> movies = new ArrayList<>();
    /**
     * True from the moment a load-more request is sent until removeLoadingItems runs; while it is
     * true, reaching the last row again sends no request.
     */
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Ad taken from adLoader on an ad bind once it reports loaded ads, then reused by every later
     * ad bind.
     */
    private NativeAd nativeAd = null;
    private NativeAdsManager adLoader;
    public OnItemClickListener onItemClickListener;
    /**
     * Unboxed in onCreateViewHolder, so it must be non-null; when true, movie cards get full-width
     * layout params.
     */
    private Boolean fullWidth;
    /**
     * Set to the view of the most recently constructed FbAdViewHolder.
     */
    private View lastAdView;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FbAdMoviesAdapter(Context context, List<Movies> items, RecyclerView recyclerView, Boolean fullWidth, NativeAdsManager adLoader) {
        // Keeps the caller's list object itself, so addMovies and removeLoadingItems change that
        // list too, until clearMovies swaps in a new one.
        this.movies = items;
        this.adLoader = adLoader;
        this.context = context;
        // Load-more is wired only if the RecyclerView already has a LinearLayoutManager
        // (GridLayoutManager is one) when the adapter is built.
        setupScrollListener(recyclerView);
        this.fullWidth = fullWidth;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than TYPE_MOVIE, TYPE_LOADING included, gets the ad layout.
        if (viewType == TYPE_MOVIE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_movies_main, parent, false);
            LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The MATCH_PARENT width replaces the inflated layout params, so the card spans the
            // whole row.
            if(fullWidth) view.setLayoutParams(linearLayout);
            viewHolder = new MovieViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_adunit1, parent, false);
            viewHolder = new FbAdViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MovieViewHolder) {
            final Movies movie = movies.get(position);
            MovieViewHolder viewHolder = (MovieViewHolder) holder;
            // Null placeholders and entries without an id skip binding, so the recycled card keeps
            // what it showed before.
            if (movie != null && movie.id != null) {
                viewHolder.titleView.setText(movie.title);
                viewHolder.loveView.setText(movie.jumlah_favorit);
                // hits is turned into a String first; an int passed to setText would be read as a
                // string resource id instead.
                viewHolder.hitsView.setText(movie.hits+"");
                AppUtils.loadImage(context,viewHolder.imageView,movie.image);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            // position is the value captured at bind time, so the callback reports
                            // the index the card had when it was last bound.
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
        } else if (holder instanceof FbAdViewHolder) {
            // A cached ad is rebound and adLoader.loadAds() is called again, so every ad bind
            // after the first asks for a fresh batch while the cached ad stays shown.
            if(nativeAd!=null) {
                ((FbAdViewHolder) holder).bindAd(nativeAd);
                adLoader.loadAds();
            } else if (adLoader != null &&  adLoader.isLoaded()) {
                // If nextNativeAd returns null the field stays null, and the next ad bind checks
                // adLoader again; with no loader or no loaded ads the holder is bound with null.
                nativeAd = adLoader.nextNativeAd();
                ((FbAdViewHolder) holder).bindAd(nativeAd);
            }  else {
                ((FbAdViewHolder) holder).bindAd(null);
            }

        }
        if(holder.getItemViewType() == TYPE_AD){

        }
    }

    @Override
    public int getItemCount() {
        // Counts null placeholders too, since they stay in the list until removeLoadingItems.
        return movies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The result is TYPE_AD only at position 8, and only when the entry is non-null,
        // useFbAds is set and userType is 1. Every other case is TYPE_MOVIE, so the Movies at
        // index 8 is replaced by the ad in that case.
        return movies.get(position) != null ? (MyApplication.useFbAds ? (MyApplication.userType==1 ? position > 1 ? (position == 8 ? TYPE_AD : TYPE_MOVIE) : TYPE_MOVIE : TYPE_MOVIE) : TYPE_MOVIE) : TYPE_MOVIE;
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
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && onLoadMoreListener != null) {
                        if (onLoadMoreListener != null) {
                            // Integer division gives the page to request, e.g. 20 items with
                            // loadMoreCount 10 gives page 2 and 7 items give page 0; loadMoreCount
                            // must not be zero or this throws ArithmeticException.
                            int pageNumber = getItemCount() / MyApplication.loadMoreCount;
                            onLoadMoreListener.onLoadMore(pageNumber);
                        }
                        // Stays true until removeLoadingItems resets it, so scrolling at the
                        // bottom sends one request per page.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    /**
     * Inner holder, so lastAdView lives only as long as this adapter. Its views come from
     * fb_native_adunit1.
     */
    public class FbAdViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView bodyView;
        private TextView socialContextView;
        private MediaView mediaView;
        private ImageView iconView;
        private Button callToActionButton;


        public FbAdViewHolder(View view) {
            super(view);
            lastAdView = view;
            mediaView = (MediaView) view.findViewById(R.id.native_ad_media);
            titleView = (TextView) view.findViewById(R.id.native_ad_title);
            bodyView = (TextView) view.findViewById(R.id.native_ad_body);
            socialContextView = (TextView) view.findViewById(R.id.native_ad_social_context);
            callToActionButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
            iconView = (ImageView) view.findViewById(R.id.native_ad_icon);
        }

        public void bindAd(NativeAd ad) {
            // With no ad, only the title and body views are set, to fixed placeholder text.
            if (ad == null) {
                titleView.setText("No Ad");
                bodyView.setText("Ad is not loaded.");
            }
        }
    }

    public void addMovies(List<Movies> data) {
        // Placeholders go first so previousDataSize is the real end, e.g. 10 movies plus one null
        // become 10 and 5 new items are announced as inserted at positions 10 to 14.
        removeLoadingItems();
        int previousDataSize = getItemCount();
        int dataSize = data.size();
        movies.addAll(data);
        notifyItemRangeInserted(previousDataSize, dataSize);
    }

    public void removeLoadingItems() {
        // Clearing the flag here lets the next arrival at the last row request another page.
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (movies.get(i) == null) {
                movies.remove(i);
                notifyItemRemoved(i);
                // Stepping back rechecks index i, which now holds the element shifted down, e.g.
                // [A, null, null, B] becomes [A, B] with two removals both at index 1.
                i--;
            }
        }
    }

    public void clearMovies() {
        // Replaces the list instead of clearing it, so the list given to the constructor is no
        // longer shared or changed.
        movies = new ArrayList<>();
        notifyDataSetChanged();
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
