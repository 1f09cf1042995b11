/*
 * Runs the same limit check, quality dialog and DownloadManager hand-off as DAbiasa. Only the link
 * request differs, and it leaves out ep and aid.
 */
package id.elritro.plus.activities;

/**
 * Fast+ download (extras file_name, url_main): the normal download, with its links asked of the
 * CDN (generate_link_cdn.php).
 */
public class DAFast extends DAbiasa {

    @Override
    protected String linkRequest() {
        return "generate_link_cdn.php?tipe=download&key=" + MyApplication.getApiKey() + "&id=" + urlMain + "&premium=" + premiumStatus;
    }
}
