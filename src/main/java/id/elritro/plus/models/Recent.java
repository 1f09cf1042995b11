/*
 * Schema and row object for a SQLite table named recent. The constants give the table and column
 * names plus the CREATE TABLE statement, and each instance carries one row's values, with id and
 * timestamp filled through the setters or the five-argument constructor.
 */
package id.elritro.plus.models;

public class Recent {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_AID = "aid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_EPISODE = "episode";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String TABLE_NAME = "recent";
    /**
     * Builds to CREATE TABLE recent(id INTEGER PRIMARY KEY AUTOINCREMENT,aid TEXT,title TEXT,image
     * TEXT,episode TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP). The default fills timestamp
     * whenever an insert leaves it out.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_AID + " TEXT,"
                    + COLUMN_TITLE + " TEXT,"
                    + COLUMN_IMAGE + " TEXT,"
                    + COLUMN_EPISODE + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")";
    // private variables
    private int id;
    private String aid;
    private String title;
    private String image;
    private String episode;
    private String timestamp;

    public Recent() {
    }

    // constructor
    public Recent(String aid, String title, String image, String episode) {
        // Leaves id at 0 and timestamp null, which suits a new row whose id and timestamp the
        // database assigns.
        this.aid = aid;
        this.title = title;
        this.image = image;
        this.episode = episode;
    }

    /**
     * For a timestamp that is already known; id still stays 0 until setId is called.
     */
    public Recent(String aid, String title, String image, String episode, String timestamp) {
        this.aid = aid;
        this.title = title;
        this.image = image;
        this.episode = episode;
        this.timestamp = timestamp;
    }

    // getters
    public int getId() {
        return this.id;
    }

    public String getAid() {
        return this.aid;
    }

    public String getTitle() {
        return this.title;
    }

    public String getImage() {
        return this.image;
    }

    public String getEpisode() {
        return this.episode;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    // setters
    public void setId(int id) {
        this.id = id;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
