/*
 * Binds Komentar entries to comment cards showing decoded text, author name, relative time, a
 * circular avatar, a premium badge and a reply text that forwards taps to an optional listener.
 * Paging works through a scroll listener attached in the constructor. It requests the next page at
 * the last row and sets loadingMore until addItems or removeNullItems clears it. clearItems swaps
 * in a new empty list.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Komentar;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener itemClickListener;

    private List<Komentar> items = new ArrayList<>();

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
        void onItemClick(View view, Komentar komentar, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Shares the caller's list. layoutType is only compared in onCreateViewHolder, and the layout
     * manager must be set beforehand for paging to attach.
     */
    public CommentAdapter(
            Context context,
            List<Komentar> items,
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

    @SuppressWarnings("NullableProblems")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_comment, parent, false);
        if (layoutType == 1) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.grid_comment, parent, false);
        }
        if (layoutType == 2) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.grid_comment, parent, false);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // useFullWidth is unboxed here, so it must not be null.
        if (useFullWidth) {
            view.setLayoutParams(layoutParams);
        }
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentViewHolder) {
            final Komentar komentar = items.get(position);
            final CommentViewHolder eHolder = (CommentViewHolder) holder;
            // A null id skips all binding, so the recycled holder keeps the previous comment's
            // views and listener.
            if (komentar.id != null) {
                // The comment text arrives Base64-encoded
                byte[] comment = Base64.decode(komentar.isi_komentar.getBytes(), Base64.DEFAULT);
                // waktu_komentar must be a plain decimal number, or parseLong throws
                // NumberFormatException. AppUtils.formatTimeAgo turns the number into the
                // displayed time.
                long time = Long.parseLong(komentar.waktu_komentar);

                // The decoded bytes become a String in the platform default charset, which is
                // UTF-8 on Android.
                eHolder.content.setText(new String(comment));
                eHolder.name.setText(komentar.nama_pengguna);
                eHolder.time.setText(AppUtils.formatTimeAgo(time));
                eHolder.replyText.setText(komentar.teks_komentar);

                // The badge shows only when tipe_pengguna is exactly the string "2". It is set in
                // both branches, so a recycled holder never keeps the previous row's badge state.
                if (komentar.tipe_pengguna.equals("2")) {
                    eHolder.premiumButton.setVisibility(View.VISIBLE);
                } else {
                    eHolder.premiumButton.setVisibility(View.GONE);
                }

                // Glide first shows a thumbnail at 1% of full size, then cross-fades to the full
                // image, cropped to a circle by CircleTransformation.
                Glide.with(context)
                        .load(komentar.gambar_pengguna)
                        .thumbnail(0.01f).crossFade()
                        .transform(new CircleTransformation(context))
                        .into(eHolder.avatar);

                // Only the reply text takes taps. It reports the comment and the position captured
                // at bind time.
                eHolder.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, komentar, position);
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
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView name, time, content, replyText;
        public ImageView avatar;
        public Button premiumButton;
        public CardView cardView;

        public CommentViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.cm_image);
            name = (TextView) view.findViewById(R.id.cm_name);
            time = (TextView) view.findViewById(R.id.cm_waktu);
            content = (TextView) view.findViewById(R.id.cm_isi);
            replyText = (TextView) view.findViewById(R.id.cm_komentari);
            premiumButton = (Button) view.findViewById(R.id.cm_premium);
            cardView = (CardView) view.findViewById(R.id.ly_komentar);
        }
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // An empty list makes the target -1, matching what findLastVisibleItemPosition
                    // returns with no visible child, so paging can fire on an empty list.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Ask for the next page once the end of the list is reached
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // Integer division by MyApplication.loadMoreCount; with 10, a list of
                            // 30 comments asks for page 3.
                            int currentPage = getItemCount() / MyApplication.loadMoreCount;
                            loadMoreListener.onLoadMore(currentPage);
                        }
                        // Holds off further requests until addItems or removeNullItems clears the
                        // flag.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addItems(List<Komentar> komentars) {
        removeNullItems();
        // Read after nulls are dropped: 20 comments plus one null give start 20, so a batch of 5
        // is notified at positions 20 to 24.
        int start = getItemCount();
        int itemCount = komentars.size();
        items.addAll(komentars);
        notifyItemRangeInserted(start, itemCount);
    }

    public void removeNullItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i += 1) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
                // Steps back so the element that slid into slot i is checked as well.
                i--;
            }
        }
    }

    public void clearItems() {
        // Replaces the list rather than clearing it, so the caller's original list keeps its
        // entries.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeItem;
    }
}
