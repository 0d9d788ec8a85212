/*
 * Exercises the catalogue screens under Robolectric: the home, Hollywood, Bollywood and search
 * tabs, the movie and web-series detail screens, the episode lists, the data-size notice and the
 * player. Each test starts from a fresh AppHost with the served catalogue copied into json_links.
 * Later screens are opened with the intents the app itself started. The tests check titles, the
 * title code passed under videoActivity.keycode1, the link and language letters handed on, and the
 * view counts under Analytics/Views. List rows are read only after layout, since RecyclerView
 * creates its rows only while laying out.
 */
package com.zennevio.mobiletalkies;

import static com.zennevio.mobiletalkies.AppHost.click;
import static com.zennevio.mobiletalkies.AppHost.next;
import static com.zennevio.mobiletalkies.AppHost.read;
import static com.zennevio.mobiletalkies.AppHost.rows;
import static com.zennevio.mobiletalkies.AppHost.shown;
import static com.zennevio.mobiletalkies.AppHost.start;
import static com.zennevio.mobiletalkies.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;
import com.zennevio.mobiletalkies.Adapters.Models.HorizontalModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The extra key under which a title's code reaches the movie and series screens, taken from
     * the app's own constant.
     */
    static final String CODE = videoActivity.keycode1;
    /**
     * The extra key carrying the stream link to the data notice and on to the player.
     */
    static final String LINK = "com.zennevio.movienights.search_textttt";
    /**
     * The extra key carrying the language letters. One letter plays directly; several letters make
     * the notice offer a choice.
     */
    static final String LANGUAGE = "mov_lang_pikchar";
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.storeCatalogue();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Starts the home screen and selects the given bottom navigation item, returning the home
     * screen so next can read what it starts.
     */
    private HomePage home(int menuItem) {
        HomePage home = start(HomePage.class, new Intent());
        AppHost.tab(home, menuItem);
        return home;
    }

    private static Fragment shownFragment(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * The title codes of one home row, in the order held by that row's list.
     */
    private static List<String> codes(fragment_home fragment, int row) {
        return fragment.arrayListVerticle.get(row).getArrayList().stream().map(HorizontalModel::getImgCode)
                .collect(Collectors.toList());
    }

    /**
     * Lays the list out first, because a view holder exists for a position only after layout.
     */
    private static View item(RecyclerView list, int position) {
        AppHost.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsTheFeaturedTitleAndRowsWhosePostersOpenTheirScreens() {
        AppHost.signIn();
        HomePage home = home(R.id.Home_menu);
        fragment_home fragment = (fragment_home) shownFragment(home);
        // The rows are built from the served files off the main thread, so a non-null adapter is
        // the sign they are ready.
        waitFor("the rows", () -> fragment.adapter != null);

        assertEquals("Sea Stories: season 2 is out", fragment.mainImage_title2.getText().toString());
        assertEquals(Arrays.asList("Trending now", "New this week"), rows(fragment.verticleRecyclerView, R.id.title_verticle));
        assertEquals(Arrays.asList("w1", "m1", "m2"), codes(fragment, 0));
        // The second row is compared after sorting, so only which titles appear is checked, not
        // their order.
        assertEquals(Arrays.asList("m1", "m3", "m4", "w2"), codes(fragment, 1).stream().sorted().collect(Collectors.toList()));

        // The featured title in the sample home page is the series Sea Stories, so play opens the
        // series screen; the next test swaps in a movie.
        click(fragment.playBtn_mainimg);
        // Starting the screen with the intent that home built means it receives exactly the extras
        // the app passes.
        WebSeries_activity series = start(WebSeries_activity.class, next(home, WebSeries_activity.class));
        waitFor("the series", () -> "Sea Stories".equals(series.movie_name_header.getText().toString()));

        RecyclerView firstRow = item(fragment.verticleRecyclerView, 0).findViewById(R.id.recycler_item_verticle);
        // The first row holds w1, m1 and m2. Tapping position 1 (m1) opens the movie screen, and
        // tapping position 0 (w1) opens the series screen.
        click(item(firstRow, 1));
        assertEquals("m1", next(home, videoActivity.class).getStringExtra(CODE));
        click(item(firstRow, 0));
        assertEquals("w1", next(home, WebSeries_activity.class).getStringExtra(CODE));

        click(fragment.profile_pic);
        waitFor("the account", () -> shownFragment(home) instanceof fragment_account);
    }

    @Test
    public void homeOpensTheMovieScreenForAFeaturedMovie() throws Exception {
        String image = "\"" + host.server.url() + "/img/poster.png\"";
        // Rewrites homepage.json with one featured entry whose images all point to the served
        // poster and whose code is m1.
        Files.write(host.webRoot.resolve("homepage.json"), ("{\"MainImage\": {\"0\": " + image + ", \"mainImage_title\": "
                + image + ", \"mainImg_title2Pic\": " + image + ", \"mainImage_title2\": \"Dark\", \"mainImage_code\": \"m1\"}}").getBytes());
        HomePage home = home(R.id.Home_menu);
        fragment_home fragment = (fragment_home) shownFragment(home);
        waitFor("the rows", () -> fragment.adapter != null);

        click(fragment.playBtn_mainimg);
        assertEquals("m1", next(home, videoActivity.class).getStringExtra(CODE));
    }

    @Test
    public void hollywoodAndBollywoodTabsListTheirTabsAndOpenTheRowsOfOne() {
        HomePage home = home(R.id.hollywood_menu);
        fragment_holly holly = (fragment_holly) shownFragment(home);
        // The tab list is filled asynchronously, so the test waits for its adapter.
        waitFor("the tabs", () -> holly.recyclerAdaptHolly1 != null);
        RecyclerView tabs = holly.getView().findViewById(R.id.recyclerHolly1);
        assertEquals(Arrays.asList("Action", "Drama"), rows(tabs, R.id.titlerec_holly1));
        // The tap target is the tab's poster view inside the row, not the row itself.
        click(item(tabs, 1).findViewById(R.id.posterrec_holly1));
        // holly_inside takes the tapped tab's title as its heading and lists that tab's rows.
        holly_inside inside = start(holly_inside.class, next(home, holly_inside.class));
        waitFor("the rows", () -> inside.adapter != null);
        assertEquals("Drama", inside.maintitle.getText().toString());
        assertEquals(Arrays.asList("Award winners"), rows(inside.verticleRecyclerView, R.id.title_verticle));
        RecyclerView tiles = item(inside.verticleRecyclerView, 0).findViewById(R.id.recycler_item_verticle);
        click(item(tiles, 0));
        assertEquals("m2", next(inside, videoActivity.class).getStringExtra(CODE));

        // Switching tabs on the same home screen replaces the fragment, so the Bollywood fragment
        // is read from the container afresh.
        fragment_bolly bolly = (fragment_bolly) AppHost.tab(home, R.id.bollywood_menu);
        waitFor("the tabs", () -> bolly.recyclerAdaptBolly1 != null);
        RecyclerView bollyTabs = bolly.getView().findViewById(R.id.recyclerBolly1);
        // The Bollywood tab list uses the same row layout as Hollywood, hence the titlerec_holly1
        // id.
        assertEquals(Arrays.asList("Family"), rows(bollyTabs, R.id.titlerec_holly1));
        click(item(bollyTabs, 0).findViewById(R.id.posterrec_holly1));
        bolly_inside bollyInside = start(bolly_inside.class, next(home, bolly_inside.class));
        waitFor("the rows", () -> bollyInside.adapter != null);
        assertEquals(Arrays.asList("Songs and dance", "Series"), rows(bollyInside.verticleRecyclerView, R.id.title_verticle));
        RecyclerView seriesTiles = item(bollyInside.verticleRecyclerView, 1).findViewById(R.id.recycler_item_verticle);
        click(item(seriesTiles, 0));
        assertEquals("w1", next(bollyInside, WebSeries_activity.class).getStringExtra(CODE));
    }

    @Test
    public void searchListsExactMatchesFirstWithTheirLanguagesAndOffersARequestWhenNothingMatches() {
        HomePage home = home(R.id.search_menu);
        fragment_search search = (fragment_search) shownFragment(home);
        RecyclerView results = search.getView().findViewById(R.id.srch_recycler);

        // Matching ignores case; the title equal to the query is listed first and the others
        // containing it follow.
        search.searchbox.setQuery("dark", false);
        assertEquals(Arrays.asList("Dark", "The Dark Knight", "Dark Waters"), rows(results, R.id.srch_name1));
        // Each result shows its languages joined with " | ".
        assertEquals(Arrays.asList("English | Hindi", "English", "English"), rows(results, R.id.lang_srchlayout));
        assertFalse(shown(search.request_btn));
        // Position 2, Dark Waters, is series w2, and position 1, The Dark Knight, is movie m2, so
        // each result opens its own kind of screen.
        click(item(results, 2));
        assertEquals("w2", next(home, WebSeries_activity.class).getStringExtra(CODE));
        click(item(results, 1));
        assertEquals("m2", next(home, videoActivity.class).getStringExtra(CODE));

        // A one-letter query matches four titles, Sea Stories among them.
        search.searchbox.setQuery("a", false);
        assertEquals(Arrays.asList("Dark", "The Dark Knight", "Sea Stories", "Dark Waters"), rows(results, R.id.srch_name1));

        search.searchbox.setQuery("zzz", false);
        // With no match, the request button appears and leads to the request tab.
        assertTrue(shown(search.request_btn));
        click(search.request_btn);
        waitFor("the request", () -> shownFragment(home) instanceof fragment_request);
    }

    /**
     * Opens the movie screen for a code and waits until its header is shown, which marks that its
     * details have been read.
     */
    private videoActivity movie(String code) {
        videoActivity movie = start(videoActivity.class, new Intent().putExtra(CODE, code));
        waitFor("the movie", () -> movie.movie_name_header.getVisibility() == View.VISIBLE);
        return movie;
    }

    @Test
    public void movieDetailsOfferTheQualitiesThatExistAndCountAView() {
        videoActivity movie = movie("m2");
        assertEquals("The Dark Knight", movie.movie_name_header.getText().toString());
        assertEquals("English", movie.lang.getText().toString());
        // Only the qualities that have a link are shown; for m2 that is just the middle one.
        assertFalse(shown(movie.hq));
        assertTrue(shown(movie.mq));
        assertFalse(shown(movie.lq));
        // Opening the movie counts one view, stored as text under the title's name in
        // Analytics/Views.
        waitFor("the view count", () -> "1".equals(read("Analytics/Views/The Dark Knight").getValue(String.class)));

        click(movie.mq);
        // Choosing a quality goes through the data notice, passing the link and the title's
        // language letter, "e" for English.
        Intent notice = next(movie, Size_Notice.class);
        assertEquals(host.server.url() + "/video/sample.mp4", notice.getStringExtra(LINK));
        assertEquals("e", notice.getStringExtra(LANGUAGE));
    }

    @Test
    public void aMovieWithNoLinkIsComingSoonAndViewsAddUpUnlessCountingIsOff() throws Exception {
        // A stored count of "41" becomes "42", so the count is read as a number and written back
        // as text.
        FirebaseDatabase.getInstance().getReference("Analytics/Views/River Song").setValue("41");
        videoActivity movie = movie("m3");
        // m3 has no link, so its text says it is coming soon and no quality is offered.
        assertEquals("River Song is coming soon..", movie.text_main.getText().toString());
        assertEquals("Hindi | Tamil | Telugu", movie.lang.getText().toString());
        assertFalse(shown(movie.hq) || shown(movie.mq) || shown(movie.lq));
        waitFor("the view count", () -> "42".equals(read("Analytics/Views/River Song").getValue(String.class)));

        // Setting disableviews to 1 stops counting, so two further openings leave the count at 42.
        host.storeCatalogue("disableviews", "1");
        movie("m3");
        movie("m3");
        assertEquals("42", read("Analytics/Views/River Song").getValue(String.class));
    }

    @Test
    public void titlesMissingFromTheCatalogueOpenWithoutCountingAView() {
        // m9 and w9 are absent from the catalogue; both screens still open, and nothing is written
        // under Analytics/Views.
        movie("m9");
        WebSeries_activity series = start(WebSeries_activity.class, new Intent().putExtra(CODE, "w9"));
        waitFor("the series", () -> series.recyclerViewAdapter != null);
        assertFalse(read("Analytics/Views").exists());
    }

    @Test
    public void webSeriesSeasonsListTheirEpisodesWhichFollowRedirectsToTheDataNotice() throws Exception {
        // A 5,300,000-byte episode file, reached only through a redirect, lets the test check that
        // the size and link come from the redirect's target.
        Files.write(host.webRoot.resolve("video/episode.mp4"), new byte[5_300_000]);
        HttpServer redirect = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Answers every path with a 302 to the served episode file and no body.
        redirect.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", host.server.url() + "/video/episode.mp4");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        String episode = "http://localhost:" + redirect.getAddress().getPort() + "/redir/1";
        // Points the first sample link in the stored series data at the redirect; only the copy
        // the screens read is changed.
        String series = AppHost.prefs("json_links").getString("WebSeriesData", "")
                .replaceFirst(host.server.url() + "/video/sample.mp4", episode);
        AppHost.prefs("json_links").edit().putString("WebSeriesData", series).commit();

        WebSeries_activity page = start(WebSeries_activity.class, new Intent().putExtra(CODE, "w1"));
        waitFor("the seasons", () -> page.recyclerViewAdapter != null);
        assertEquals("Sea Stories", page.movie_name_header.getText().toString());
        assertEquals("Hindi | Tamil", page.lang.getText().toString());
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows(page.findViewById(R.id.recyclerview), R.id.season_name));
        waitFor("the view count", () -> "1".equals(read("Analytics/Views/Sea Stories").getValue(String.class)));

        click(item(page.findViewById(R.id.recyclerview), 0));
        // The episodes screen is started with the intent the seasons screen built and shows the
        // tapped season as its header.
        Episodes_Activity episodes = start(Episodes_Activity.class, next(page, Episodes_Activity.class));
        waitFor("the episodes", () -> episodes.recyclerViewAdapter != null);
        assertEquals("Season 1", episodes.episode_header.getText().toString());
        RecyclerView list = episodes.findViewById(R.id.episodes_recycler);
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), rows(list, R.id.episodename));

        click(item(list, 0));
        Intent notice = next(episodes, Size_Notice.class);
        // The link handed on is the redirect's target rather than the redirect link. The letters
        // "ht" are the series' Hindi and Tamil.
        assertEquals(host.server.url() + "/video/episode.mp4", notice.getStringExtra(LINK));
        assertEquals("ht", notice.getStringExtra(LANGUAGE));
        // The redirect server is stopped before the notice loads, so the notice can only measure
        // the already resolved link.
        redirect.stop(0);
        Size_Notice size = start(Size_Notice.class, notice);
        waitFor("the size", () -> !shown(size.buffering));
        assertEquals("Data required to watch : 5.0 MB", size.text_notice.getText().toString());

        // Season 2 holds a single entry for the whole season.
        Episodes_Activity single = start(Episodes_Activity.class,
                new Intent().putExtra("video_name", "Season 2").putExtra("video_code", "w1"));
        waitFor("the episodes", () -> single.recyclerViewAdapter != null);
        assertEquals(Arrays.asList("Complete Season 2"), rows(single.findViewById(R.id.episodes_recycler), R.id.episodename));

        // This Season 1 list is opened while the redirect server is down.
        Episodes_Activity offline = start(Episodes_Activity.class,
                new Intent().putExtra("video_name", "Season 1").putExtra("video_code", "w1"));
        waitFor("the episodes", () -> offline.recyclerViewAdapter != null);
        click(item(offline.findViewById(R.id.episodes_recycler), 0));
        // With the redirect unreachable, the episode hands on its link with redir replaced by
        // download.
        assertEquals(episode.replace("redir", "download"), next(offline, Size_Notice.class).getStringExtra(LINK));
    }

    /**
     * Opens the data notice for a served video and language letters, then waits until the
     * buffering indicator is hidden, which marks the end of the size check.
     */
    private Size_Notice notice(String file, String language) {
        Size_Notice notice = start(Size_Notice.class, new Intent()
                .putExtra(LINK, host.server.url() + "/video/" + file).putExtra(LANGUAGE, language));
        waitFor("the size", () -> !shown(notice.buffering));
        return notice;
    }

    @Test
    public void dataNoticeShowsTheSizeAndPlaysTheLinkInTheLanguageChosen() throws Exception {
        Files.write(host.webRoot.resolve("video/big.mp4"), new byte[2_600_000]);
        // A single letter gives the plain wording and one play button.
        Size_Notice single = notice("big.mp4", "e");
        assertEquals("You will consume 3.0MB of data while watching this movie/show", single.text_notice.getText().toString());
        click(single.notice_btn);
        // Playing hands the same link and letter on to the player.
        Intent play = next(single, movieActivity.class);
        assertEquals(host.server.url() + "/video/big.mp4", play.getStringExtra(LINK));
        assertEquals("e", play.getStringExtra(LANGUAGE));

        // The two letters h and u replace the play button with language buttons.
        Size_Notice choice = notice("big.mp4", "hu");
        assertEquals("Data required to watch : 3.0 MB", choice.text_notice.getText().toString());
        assertFalse(shown(choice.notice_btn));
        // Only the buttons for the given letters show, here the first and third of the six.
        assertEquals(Arrays.asList(true, false, true, false, false, false), Arrays.asList(shown(choice.lang_btn1),
                shown(choice.lang_btn2), shown(choice.lang_btn3), shown(choice.lang_btn4), shown(choice.lang_btn5), shown(choice.lang_btn6)));
        // The third button passes u alone to the player.
        click(choice.lang_btn3);
        assertEquals("u", next(choice, movieActivity.class).getStringExtra(LANGUAGE));
    }

    @Test
    public void dataNoticeSaysWhenTheSizeCannotBeLoaded() throws Exception {
        // An empty file leaves the size unknown, and the wording then depends on whether one
        // letter or several were given.
        Files.write(host.webRoot.resolve("video/empty.mp4"), new byte[0]);
        assertEquals("Data needed to watch can't be loaded! simply click on Play!",
                notice("empty.mp4", "h").text_notice.getText().toString());
        assertEquals("Data needed to watch can't be loaded, please continue!",
                notice("empty.mp4", "eh").text_notice.getText().toString());
    }

    /**
     * TrackInfo has no public constructor, so reflection builds one with a track type and a format
     * carrying the language tag.
     */
    private static MediaPlayer.TrackInfo track(int type, String language) throws Exception {
        Constructor<MediaPlayer.TrackInfo> track = MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
        track.setAccessible(true);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        return track.newInstance(type, format);
    }

    @Test
    public void playerPlaysTheLinkItIsGivenWithTheAudioTrackOfTheChosenLanguage() throws Exception {
        String link = host.server.url() + "/video/sample.mp4";
        // The letter h maps to the hin tag in movieActivity.LANGUAGES.
        movieActivity player = start(movieActivity.class, new Intent().putExtra(LINK, link).putExtra(LANGUAGE, "h"));
        ShadowVideoView video = shadowOf(player.videoView);
        // With no local path, the link becomes the video URI and playback starts at once.
        assertEquals(link, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Index 0 is tagged hin but is a video track, and index 1 is audio but eng, so only index
        // 2 qualifies.
        MediaPlayer.TrackInfo[] tracks = {track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "hin"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "eng"), track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "hin")};
        List<Integer> selected = new ArrayList<>();
        // Calls the prepared callback directly with a player whose tracks are fixed and whose
        // selections are recorded.
        video.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                return tracks;
            }

            @Override
            public void selectTrack(int index) {
                selected.add(index);
            }
        });
        // Exactly one selection is made, and it is index 2.
        assertEquals(Arrays.asList(2), selected);
    }
}
