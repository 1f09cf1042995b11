/*
 * Lists invoices with endless scrolling, using the same paging scheme as the channel grid. A
 * scroll listener asks for the next page when the last row is visible, and the loading flag stays
 * set until appendTagihans or removeNullTagihans runs. Binding turns each invoice's raw code
 * fields into display text: siklus picks the package name, and active, status and
 * status_konfirmasi together pick one status label and its colour.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Tagihan;

import java.util.ArrayList;
import java.util.List;

/**
 * Invoice rows (row_tagihan): number, package, total, due date and the status label that
 * TagihanDetailActivity shows for the same invoice. A null entry is a loading placeholder.
 */
public class TagihanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Tagihan> items = new ArrayList<>();
    private Context context;
    /**
     * Set when onLoadMore fires and cleared only by removeNullTagihans, so at most one page
     * request is made per load cycle.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private OnTagihanClickListener onItemClickListener;

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public interface OnTagihanClickListener {
        void onItemClick(View view, Tagihan obj, int pos);
    }

    public TagihanAdapter(Context context, RecyclerView recyclerView, List<Tagihan> items) {
        this.items = items;
        this.context = context;
        setupScrollListener(recyclerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnTagihanClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tagihan, parent, false);
        return new TagihanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Tagihan tagihan = items.get(position);
        // Rows that are null or have no id return before any text or click listener is set.
        TagihanViewHolder vh = (TagihanViewHolder) holder;
        if (tagihan == null || tagihan.id == null) return;
        // The invoice number is shown as "ILD" followed by the raw id, e.g. id 57 becomes ILD57.
        vh.idView.setText("ILD" + tagihan.id);
        vh.packageView.setText(packageName(tagihan.siklus));
        vh.totalView.setText(tagihan.total);
        vh.dueDateView.setText(tagihan.due_date);
        int label;
        String status;
        // The checks run in order and the first match wins, so a cancelled invoice (active "0")
        // shows "Di Batalkan" whatever its other fields say. Comparing with "0".equals keeps a
        // null field from throwing; the test simply fails.
        if ("0".equals(tagihan.active)) {
            label = R.drawable.label_danger;
            status = "Di Batalkan";
        } else if ("0".equals(tagihan.status) && "10".equals(tagihan.status_konfirmasi)) {
            label = R.drawable.label_kuning;
            status = "Menunggu Pembayaran";
        } else if ("0".equals(tagihan.status_konfirmasi)) {
            label = R.drawable.label_kuning;
            status = "Sedang Di Review";
        } else if ("1".equals(tagihan.status_konfirmasi)) {
            label = R.drawable.label_hijau;
            status = "Lunas";
        } else {
            label = R.drawable.label_danger;
            status = "Konfirmasi Di Tolak";
        }
        vh.statusView.setText(status);
        // The label drawable and the text always come from the same branch, so colour and wording
        // stay in step.
        vh.statusView.setBackground(ContextCompat.getDrawable(context, label));
        vh.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, tagihan, position);
                }
            }
        });
    }

    /**
     * Codes "0" to "3" map to their package names; any other value, null included, falls through
     * to "Premium 3 Tahun".
     */
    private String packageName(String siklus) {
        if ("0".equals(siklus)) return "Premium 1 Bulan";
        if ("1".equals(siklus)) return "Premium 6 Bulan";
        if ("2".equals(siklus)) return "Premium 1 Tahun";
        if ("3".equals(siklus)) return "Premium 2 Tahun";
        return "Premium 3 Tahun";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Placeholders are dropped before start is taken, so the inserted rows are announced at the
     * true end of the data.
     */
    public void appendTagihans(List<Tagihan> data) {
        removeNullTagihans();
        int start = getItemCount();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void removeNullTagihans() {
        loading = false;
        // Walking backward keeps the indexes of unvisited rows stable while nulls are removed.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void clearTagihans() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        // Passes the number of loaded rows divided by MyApplication.loadMoreCount,
                        // rounded down; e.g. 30 rows at 10 per page gives 3.
                        onLoadMoreListener.onLoadMore(getItemCount() / MyApplication.loadMoreCount);
                        loading = true;
                    }
                }
            });
        }
    }

    public class TagihanViewHolder extends RecyclerView.ViewHolder {
        public TextView idView, packageView, totalView, dueDateView, statusView;
        public CardView cardView;

        public TagihanViewHolder(View view) {
            super(view);
            idView = (TextView) view.findViewById(R.id.tagihan_id);
            packageView = (TextView) view.findViewById(R.id.tagihan_paket);
            totalView = (TextView) view.findViewById(R.id.tagihan_total);
            dueDateView = (TextView) view.findViewById(R.id.tagihan_due_date);
            statusView = (TextView) view.findViewById(R.id.tagihan_status);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
