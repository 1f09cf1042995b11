/*
 * Declares the Retrofit endpoints of the content server: movie listings in several orderings,
 * comments, artists, invoices, user accounts, songs and TV channels, each resolved against the
 * base URL set in ApiClient. Nearly every method takes the key and hs query values first, then
 * appends its own query or form fields after the version=3.2 already fixed in the path. Gson turns
 * each JSON body into the named callback or model class, and callers enqueue the returned Call.
 */
package id.elritro.plus.api;

import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.callbacks.ArtistCallback;
import id.elritro.plus.callbacks.ArtistRatingCallback;
import id.elritro.plus.callbacks.CategoryCallback;
import id.elritro.plus.callbacks.ChannelCallback;
import id.elritro.plus.callbacks.KomentarCallback;
import id.elritro.plus.callbacks.MoviesCallback;
import id.elritro.plus.callbacks.MusicCallback;
import id.elritro.plus.callbacks.TagihanCallback;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.models.Movies;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Interface fields are implicitly public static final, so this string is computed once, when
     * ApiService is first initialized, by appending MyApplication.buildSignature() to a fixed
     * prefix.
     */
    String apiKey = "3.2&powder=" + MyApplication.buildSignature();

    // GET DATA
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("category.php?version=3.2")
    Call<CategoryCallback> getCategories(
            @Query("key") String rest_key,
            @Query("hs") String appSignature);

    /**
     * Takes no page number, only limit, unlike the paged listings below.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_by_rand.php?version=3.2")
    Call<MoviesCallback> getRandomMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("limit") int limit);

    /**
     * page and limit are passed through unchanged, so the numbering rule belongs to the caller and
     * the server.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("ongoing2.php?version=3.2")
    Call<MoviesCallback> getOngoingMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit);

    /**
     * The movie id is sent under the query name aid.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("load_comments_en.php?version=3.2")
    Call<KomentarCallback> getComments(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit,
            @Query("aid") String movieId);

    /**
     * Results are filtered by user_id, passed as a String.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_by_fav.php?version=3.2")
    Call<MoviesCallback> getFavoriteMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("user_id") String userId,
            @Query("limit") int limit);

    /**
     * keyword goes out URL-encoded as q; type and order are sent as raw integers under tipe and
     * order, so their meaning is set by the server.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_by_search.php?version=3.2")
    Call<MoviesCallback> searchMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("q") String keyword,
            @Query("limit") int limit,
            @Query("tipe") int type,
            @Query("order") int order);

    /**
     * Replies are fetched for one thread id sent as kid, with no paging parameters.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("load_comments_reply_en.php?version=3.2")
    Call<KomentarCallback> getReplyComments(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("kid") String threadId);

    /**
     * Sends a page but no limit parameter.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("get_invoice.php?version=3.2")
    Call<TagihanCallback> getInvoices(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("user_id") String userId,
            @Query("page") int page);

    /**
     * Form-encoded POST: email and password travel in the request body while key and hs stay in
     * the query string, and the reply is parsed straight into DUsers.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @FormUrlEncoded
    @POST("login.php?version=3.2")
    Call<DUsers> login(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Field("email") String email,
            @Field("password") String password);

    /**
     * Same split as login, with name and gender added to the form body.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @FormUrlEncoded
    @POST("register.php?version=3.2")
    Call<DUsers> register(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Field("name") String name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("gender") String gender);

    /**
     * The only endpoint here without the hs parameter; the song list is selected by id.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("ost_song.php?version=3.2")
    Call<MusicCallback> getSongOst(
            @Query("key") String rest_key,
            @Query("id") String ostId);

    /**
     * PinFragment.loadPage calls this with MyApplication.loadMoreCount as limit and a page that
     * starts at 1.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("pin.php?version=3.2")
    Call<MoviesCallback> getPinnedMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit);

    /**
     * Ratings for one artist, paged; the artist id is sent under the name artist.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("load_artist_rating.php?version=3.2")
    Call<ArtistRatingCallback> getArtistRatings(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit,
            @Query("artist") String artistId);

    /**
     * The category is matched by its name, not by an id.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_by_cat.php?version=3.2")
    Call<MoviesCallback> getMoviesByCategory(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("category_name") String categoryName,
            @Query("limit") int limit);

    /**
     * Same endpoint as getUserWithToken, without the token parameter.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("data_user.php?version=3.2")
    Call<DUsers> getUser(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("id") String userId);

    /**
     * Adds token to the data_user.php request; because Retrofit drops null query values, a null
     * token yields the same URL as getUser.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("data_user.php?version=3.2")
    Call<DUsers> getUserWithToken(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("id") String userId,
            @Query("token") String token);


    /**
     * This is a GET, so name, email, fb_id and gender all travel in the query string rather than
     * in a form body.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("fb_login.php?version=3.2")
    Call<DUsers> facebookLogin(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("name") String name,
            @Query("email") String email,
            @Query("fb_id") String fb_id,
            @Query("gender") String gender);

    /**
     * Paged like getPopularMovies and getDramaMovies, with page and limit only.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_by_new.php?version=3.2")
    Call<MoviesCallback> getNewMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit);

    /**
     * The artist id goes out under the generic name id.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_by_artist.php?version=3.2")
    Call<MoviesCallback> getMoviesByArtist(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("id") String artistId,
            @Query("limit") int limit);

    /**
     * Returns a single Movies object rather than a callback wrapper, so the JSON root must map
     * directly onto Movies.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("data_movie.php?version=3.2")
    Call<Movies> getMovie(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("id") String movieId);

    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_film_populer.php?version=3.2")
    Call<MoviesCallback> getPopularMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit);

    /**
     * The parameter movieId is sent as aid, the same name getComments uses for its movie id.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("get_artist.php?version=3.2")
    Call<ArtistCallback> getArtist(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("aid") String movieId);

    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("m_drama_populer.php?version=3.2")
    Call<MoviesCallback> getDramaMovies(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit);

    /**
     * Channels come back as ChannelCallback, paged by page and limit like the movie listings.
     */
    @Headers({
            "Cache-Control: max-age=0",
            "Data-Agent: Showcase.example+ Engine"
    })
    @GET("tv.php?version=3.2")
    Call<ChannelCallback> getTvChannels(
            @Query("key") String rest_key,
            @Query("hs") String appSignature,
            @Query("page") int pageId,
            @Query("limit") int limit);
}
