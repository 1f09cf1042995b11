// Stand-in for GiraffePlayer2's VideoInfo: the URI to play and the player options set on it.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

public class VideoInfo {
    private final Uri uri;
    private String title;
    private boolean showTopBar;
    private boolean portraitWhenFullScreen;

    public VideoInfo(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The title and the bar options are stored, but no title or top bar is drawn, unlike
     * GiraffePlayer2.
     */
    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoInfo setShowTopBar(boolean showTopBar) {
        this.showTopBar = showTopBar;
        return this;
    }

    public VideoInfo setPortraitWhenFullScreen(boolean portraitWhenFullScreen) {
        this.portraitWhenFullScreen = portraitWhenFullScreen;
        return this;
    }
}
