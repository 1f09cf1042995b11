/*
 * Keeps up to ten recent search strings in SharedPreferences and shows them as clickable
 * suggestions. Each save reads the stored list afresh, moves the query to the front, trims the
 * tail and writes it back before updating the rows, so the prefs and the displayed list agree
 * after every save. reloadHistory resyncs the rows when the prefs change elsewhere.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import id.elritro.plus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved searches, newest first, kept as a JSON array in the prefs that ActivitySetting clears
 * (an empty value is an empty history).
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    private static final String PREFS_NAME = "PREF_RECENT_SEARCH_ELRITRO";
    private static final String HISTORY_KEY = "_SEARCH_HISTORY_KEY_ELRITRO";
    private static final int MAX_ITEMS = 10;

    private SharedPreferences prefs;
    private List<String> items = new ArrayList<>();
    private OnSuggestionClickListener onSuggestionClickListener;

    public interface OnSuggestionClickListener {
        void onSuggestionClick(View view, String keyword, int position);
    }

    public SearchHistoryAdapter(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        items = loadHistory();
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.onSuggestionClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String keyword = items.get(position);
        holder.title.setText(keyword);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSuggestionClickListener != null) {
                    onSuggestionClickListener.onSuggestionClick(v, keyword, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void reloadHistory() {
        items = loadHistory();
        notifyDataSetChanged();
    }

    public void saveSearch(String query) {
        // Starts from the stored copy rather than items, so a history cleared in the prefs is not
        // revived from what the adapter still shows.
        List<String> history = loadHistory();
        // Removes an earlier equal entry so a repeated query moves to the top instead of appearing
        // twice; the match is exact, so case differences count as different searches.
        history.remove(query);
        history.add(0, query);
        // With ten saved and a new query, the list grows to eleven and the oldest, last entry is
        // dropped.
        while (history.size() > MAX_ITEMS) {
            history.remove(history.size() - 1);
        }
        prefs.edit().putString(HISTORY_KEY, new Gson().toJson(history)).apply();
        items = history;
        notifyDataSetChanged();
    }

    private List<String> loadHistory() {
        String json = prefs.getString(HISTORY_KEY, "");
        String[] saved = json.isEmpty() ? null : new Gson().fromJson(json, String[].class);
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size and the remove and add in
        // saveSearch would throw on it; a stored JSON null also yields an empty list.
        return saved == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.suggestion_text);
        }
    }
}
