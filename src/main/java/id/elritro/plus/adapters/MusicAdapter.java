/*
 * Lists music tracks in a RecyclerView, each row with a cover image loaded by Glide, a title and a
 * button that opens a popup menu. Taps on the image or title go to OnItemClickListener. The
 * popup's download entry checks user type and the ad flag in MusicMenuListener before
 * downloadMusic hands the file to Android's DownloadManager. A scroll listener asks
 * OnLoadMoreListener for the next page when the last row appears, and addMusic appends results
 * after removeLoadingItems strips null entries and clears loadingMore.
 */
package id.elritro.plus.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Music;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_LOADING_UNUSED = 2;
    private final int TYPE_MUSIC = 1;
    private final int TYPE_EMPTY = 0;

    private String sourceTag = "no";
    private Context context;
    private List<Music> musicList = new ArrayList<>();
    /**
     * True from a load-more request until removeLoadingItems runs; while true, reaching the last
     * row again sends nothing.
     */
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;

    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MusicAdapter(Context context, List<Music> items, RecyclerView recyclerView, String tag) {
        // Keeps the caller's list object, so addMusic and removeLoadingItems change that list as
        // well.
        this.musicList = items;
        this.context = context;
        this.musicList = items;
        this.sourceTag = tag;
        // Load-more is wired only if the RecyclerView already has a LinearLayoutManager.
        setupScrollListener(recyclerView);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row_music layout and holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MusicViewHolder) {
            final Music music = musicList.get(position);
            final MusicViewHolder viewHolder = (MusicViewHolder) holder;
            // Rows whose Music has a null id skip binding and keep whatever the recycled row
            // showed.
            if (music.get_music_id() != null) {
                viewHolder.titleView.setText(music.get_music_title());
                // centerCrop scales the cover to fill the ImageView and trims what overflows.
                Glide.with(context).load(music.get_music_image()).centerCrop().into(viewHolder.imageView);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, music, position);
                        }
                    }
                });
                viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, music, position);
                        }
                    }
                });
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // URL and title come from the Music captured at bind time and are read
                        // when the button is tapped.
                        showPopupMenu(viewHolder.moreButton,music.get_music_url(),music.get_music_title());
                    }
                });
            }
        }
    }
    private void showPopupMenu(View view, String urlMusik, String judul) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_music, popup.getMenu());
        // A new listener per popup carries this row's URL and title into the menu handler.
        popup.setOnMenuItemClickListener(new MusicMenuListener(urlMusik,judul));
        popup.show();
    }
    class MusicMenuListener implements PopupMenu.OnMenuItemClickListener {
        String url, fileName;
        public MusicMenuListener(String urlMusic, String title) {
            url = urlMusic;
            // The file name is the title plus .mp3, e.g. "Intro" becomes "Intro.mp3"; a null title
            // gives "null.mp3".
            fileName = title + ".mp3";
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true marks the item handled; any other id reaches return false.
            switch (menuItem.getItemId()) {
                case R.id.action_download:
                    // Download runs only for userType 2 with MyApplication.showAds off; any other
                    // userType, or userType 2 with showAds on, gets a long toast and no download.
                    if(MyApplication.userType != 2) {
                        Toast.makeText(context, "Maaf!... hanya user premium yg bisa mendownload OST ini, silahkan upgrade akun kamu ke premium untuk bisa mendownload OST", Toast.LENGTH_LONG).show();
                    } else if (MyApplication.showAds) {
                        Toast.makeText(context, "Maaf!... Akun premium kamu sudah habis masa aktifnya, silahkan perpanjang durasi premium kamu untuk bisa mendownload OST", Toast.LENGTH_LONG).show();
                        return true;
                    } else {
                        // premium and premium not expired = allowed to download
                        downloadMusic(url,fileName);
                    }
                    return true;
                case R.id.action_download_w_browser:
                    // The browser entry only shows a short toast and starts nothing.
                    Toast.makeText(context, "Sorry, this feature still in development! Coming soon", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }
    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report TYPE_EMPTY, but onCreateViewHolder does not branch on the type.
        return musicList.get(position) != null ? TYPE_MUSIC : TYPE_EMPTY;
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
                            // Integer division gives the page, e.g. 30 items with loadMoreCount 10
                            // gives page 3; a zero loadMoreCount would throw ArithmeticException.
                            int pageNumber = getItemCount() / MyApplication.loadMoreCount;
                            onLoadMoreListener.onLoadMore(pageNumber);
                        }
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public void addMusic(List<Music> data) {
        // Stripping placeholders first makes previousDataSize the true end of the list, so the
        // inserted range is announced right after the last track.
        removeLoadingItems();
        int previousDataSize = getItemCount();
        int dataSize = data.size();
        musicList.addAll(data);
        notifyItemRangeInserted(previousDataSize, dataSize);
    }

    public void removeLoadingItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (musicList.get(i) == null) {
                musicList.remove(i);
                notifyItemRemoved(i);
                // Stepping back rechecks index i, which now holds the element shifted down, so
                // adjacent nulls are all removed.
                i--;
            }
        }
    }

    public void downloadMusic(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Lets the media scanner index the finished file so it shows up in media libraries.
        request.allowScanningByMediaScanner();
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves under the public Music directory with title as the file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, title);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and the transfer runs in the system service, so the toast below
        // appears before the file exists.
        downloadManager.enqueue(request);

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        Toast.makeText(context, "Downloading File : " + title + " ... file saved in Internal storage folder Music" , Toast.LENGTH_LONG).show();
    }
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public ConstraintLayout rowLayout;
        public ImageButton moreButton;

        public MusicViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.music_title);
            imageView = (ImageView) view.findViewById(R.id.music_image);
            rowLayout = (ConstraintLayout) view.findViewById(R.id.lyt_row_music);
            moreButton = (ImageButton) view.findViewById(R.id.btnMusicMore);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Music music, int pos);
    }
}
