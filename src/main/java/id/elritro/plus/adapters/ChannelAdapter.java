/*
 * Binds a list of channels to grid tiles and drives endless scrolling for the host. A scroll
 * listener installed in the constructor fires onLoadMore once the last item comes into view, then
 * sets isLoading. That flag blocks further requests until the host calls appendChannels or
 * removeNullChannels, both of which strip placeholder entries and clear it. The list passed to the
 * constructor is held directly, so it is shared with the caller until clearChannels swaps in a new
 * one.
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
import android.widget.TextView;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Channel;
import id.elritro.plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TV channel tiles (grid_channel): logo and name. A null entry is a loading placeholder.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Channel> channels = new ArrayList<>();
    private Context context;
    /**
     * True from a load-more request until removeNullChannels runs; while it is set, scrolling to
     * the end triggers nothing.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private OnChannelClickListener onItemClickListener;

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public interface OnChannelClickListener {
        void onItemClick(View view, Channel obj, int position);
    }

    public ChannelAdapter(Context context, RecyclerView recyclerView, List<Channel> items) {
        this.channels = items;
        this.context = context;
        setupScrollListener(recyclerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setOnItemClickListener(OnChannelClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Channel channel = channels.get(position);
        // A placeholder row is left unbound, so it shows whatever the recycled tile last held or
        // the layout's defaults.
        if (channel == null) return;
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        vh.nameView.setText(channel.channel_name);
        AppUtils.loadImage(context, vh.imageView, channel.channel_image);
        // One listener serves both the logo and the card, and it reports the position captured at
        // bind time.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, channel, position);
                }
            }
        };
        vh.imageView.setOnClickListener(click);
        vh.cardView.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Placeholders are removed first so start is the real end of the data; e.g. three channels
     * plus one null give start 3, and new items land at 3 onward.
     */
    public void appendChannels(List<Channel> items) {
        removeNullChannels();
        int start = getItemCount();
        channels.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void removeNullChannels() {
        isLoading = false;
        // Walks backwards so removing an entry does not shift the indexes still to be checked, and
        // each removal is announced at its own position.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (channels.get(i) == null) {
                channels.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void clearChannels() {
        channels = new ArrayList<>();
        notifyDataSetChanged();
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, gets the listener;
        // with any other manager load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        // The argument is the item count divided by MyApplication.loadMoreCount
                        // using integer division: with 20 items and a count of 10 it is 2, and
                        // with 25 items it is still 2.
                        onLoadMoreListener.onLoadMore(getItemCount() / MyApplication.loadMoreCount);
                        isLoading = true;
                    }
                }
            });
        }
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;
        public CardView cardView;

        public ChannelViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.channel_name);
            imageView = (ImageView) view.findViewById(R.id.channel_image);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
