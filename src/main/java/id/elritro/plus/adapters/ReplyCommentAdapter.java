/*
 * Binds Komentar replies to compact rows showing decoded text, author name, relative time and a
 * circular avatar; the rows register no click handlers. A scroll listener attached in the
 * constructor watches for the last visible row. When a load-more listener is present and
 * loadingMore is false, it requests the next page. addItems clears the flag through
 * removeNullItems.
 */
package id.elritro.plus.adapters;

import android.content.Context;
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
import id.elritro.plus.models.Komentar;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
    }

    /**
     * The caller's list is used directly. Set the RecyclerView's layout manager first, or paging
     * never attaches.
     */
    public ReplyCommentAdapter(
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_reply_comment, parent, false);
        if (layoutType == 1) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.grid_reply_comment, parent, false);
        }
        if (layoutType == 2) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.grid_reply_comment, parent, false);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Requires a non-null useFullWidth, since it is unboxed.
        if (useFullWidth) {
            view.setLayoutParams(layoutParams);
        }
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ReplyViewHolder) {
            final Komentar komentar = items.get(position);
            final ReplyViewHolder eHolder = (ReplyViewHolder) holder;
            // Entries with a null id are left unbound, so the recycled row keeps its previous
            // text.
            if (komentar.id != null) {
                // The comment text arrives Base64-encoded
                byte[] comment = Base64.decode(komentar.isi_komentar.getBytes(), Base64.DEFAULT);
                // waktu_komentar must be decimal digits; otherwise parseLong throws
                // NumberFormatException and the bind fails.
                long time = Long.parseLong(komentar.waktu_komentar);

                // The decoded bytes are read with the platform default charset, which is UTF-8 on
                // Android.
                eHolder.content.setText(new String(comment));
                eHolder.name.setText(komentar.nama_pengguna);
                eHolder.time.setText(AppUtils.formatTimeAgo(time));

                // Glide shows a 1% thumbnail, cross-fades to the full image and crops it round
                // with CircleTransformation.
                Glide.with(context)
                        .load(komentar.gambar_pengguna)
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

    @SuppressWarnings("UnusedDeclaration")
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, time, content;
        public ImageView avatar;

        public ReplyViewHolder(View view) {
            super(view);
            // Views are looked up once per holder and reused on each rebind.
            avatar = (ImageView) view.findViewById(R.id.rc_image);
            name = (TextView) view.findViewById(R.id.rc_nama);
            time = (TextView) view.findViewById(R.id.rc_time);
            content = (TextView) view.findViewById(R.id.rc_isi);
        }
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // An empty list makes the target -1, the value findLastVisibleItemPosition
                    // returns when no child is visible.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Ask for the next page once the end of the list is reached
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // Rounded-down quotient of the count and MyApplication.loadMoreCount;
                            // with 10, 19 replies give page 1.
                            int currentPage = getItemCount() / MyApplication.loadMoreCount;
                            loadMoreListener.onLoadMore(currentPage);
                        }
                        // Keeps scroll events at the end from requesting again before
                        // removeNullItems runs.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addItems(List<Komentar> komentars) {
        removeNullItems();
        // Computed after nulls are removed: 5 replies plus a null give start 5, so 3 new ones are
        // notified at positions 5 to 7.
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
                // Rechecks index i, which now holds the element that followed the removed one.
                i--;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeItem;
    }
}
