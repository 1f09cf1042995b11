// Stand-in for GiraffePlayer2's GiraffePlayer: drives the platform VideoView inside a giraffeplayer2 VideoView.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    private final android.widget.VideoView videoView;
    private boolean fullScreen;

    GiraffePlayer(android.widget.VideoView videoView) {
        this.videoView = videoView;
    }

    public void start() {
        videoView.start();
    }

    public void toggleFullScreen() {
        // Only the flag changes, whereas GiraffePlayer also enlarges the player to the whole
        // screen.
        fullScreen = !fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
