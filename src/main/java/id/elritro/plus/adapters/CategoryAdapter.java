/*
 * Binds Category entries to rows showing the name and a count followed by " Movies", and forwards
 * row taps to an optional listener. A scroll listener set up in the constructor requests the next
 * page once the last row is visible. It then waits on loadingMore until addItems or
 * removeNullItems clears it. clearItems empties the adapter by swapping in a new list.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener itemClickListener;

    private List<Category> items = new ArrayList<>();

    private final int spanCount = 2;
    private final int viewTypeItem = 1;
    @SuppressWarnings("FieldCanBeLocal")
    private final int viewTypeHeader = 0;

    private boolean loadingMore;
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private Boolean useFullWidth;

    @SuppressWarnings("unused")
    public interface OnItemClickListener {
        void onItemClick(View view, Category category, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * The given list becomes the backing list, shared with the caller until clearItems replaces
     * it. The layout manager must be set before construction for paging to attach.
     */
    public CategoryAdapter(
            Context context,
            List<Category> items,
            RecyclerView recyclerView,
            Boolean useFullWidth
    ) {
        this.items = items;
        this.context = context;
        setupScrollListener(recyclerView);
        this.useFullWidth = useFullWidth;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_category, parent, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Applies full-width params only when useFullWidth is true. It must be non-null, because
        // it is unboxed.
        if (useFullWidth) {
            view.setLayoutParams(layoutParams);
        }
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            final Category category = items.get(position);
            final CategoryViewHolder eHolder = (CategoryViewHolder) holder;
            // A null id leaves the holder untouched. The count is shown as jumlah followed by "
            // Movies", so 12 becomes "12 Movies".
            if (category.id != null) {
                eHolder.name.setText(category.name);
                eHolder.count.setText(category.jumlah + " Movies");

                // Only the item layout takes taps. The listener field is read when the tap
                // happens, not when the row binds.
                eHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, category, position);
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
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView name, count;
        public LinearLayout layout;

        public CategoryViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.category_name);
            count = (TextView) view.findViewById(R.id.category_num);
            layout = (LinearLayout) view.findViewById(R.id.category_itm_layout);
        }
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // With an empty list the target is -1, the same value
                    // findLastVisibleItemPosition gives when no child is visible, so an empty list
                    // can still trigger a request.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Ask for the next page once the end of the list is reached
                    if (!loadingMore && lastVisibleItem == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // The page is the item count over MyApplication.loadMoreCount in
                            // integer division; with loadMoreCount 10, 20 items give page 2.
                            int currentPage = getItemCount() / MyApplication.loadMoreCount;
                            loadMoreListener.onLoadMore(currentPage);
                        }
                        // Blocks further requests until the next addItems or removeNullItems call.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addItems(List<Category> categories) {
        removeNullItems();
        // Start is taken after removing nulls, so the inserted range begins at the real end. An
        // empty batch notifies a range of size zero.
        int start = getItemCount();
        int itemCount = categories.size();
        items.addAll(categories);
        notifyItemRangeInserted(start, itemCount);
    }

    public void removeNullItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i += 1) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
                // Re-checks the same index, since the removal shifts the next element down into
                // it.
                i--;
            }
        }
    }

    public void clearItems() {
        // After this, the adapter no longer touches the caller's original list, and later addItems
        // calls fill the new empty one.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeItem;
    }
}
