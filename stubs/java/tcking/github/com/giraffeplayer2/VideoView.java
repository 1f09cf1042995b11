// Stand-in for GiraffePlayer2's VideoView: a FrameLayout holding a platform VideoView, to which it hands its VideoInfo's URI.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView platformView;
    private final GiraffePlayer player;
    private VideoInfo videoInfo;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The video plays through Android's own VideoView with no controller, whereas
        // GiraffePlayer2 draws its own player and controls.
        platformView = new android.widget.VideoView(context);
        addView(platformView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player = new GiraffePlayer(platformView);
    }

    public VideoView videoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        platformView.setVideoURI(videoInfo.getUri());
        return this;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public GiraffePlayer getPlayer() {
        return player;
    }
}
