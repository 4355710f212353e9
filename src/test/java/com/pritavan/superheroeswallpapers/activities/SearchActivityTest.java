/*
 * Robolectric tests of SearchActivity covering its opening state, grid columns per width, the
 * offline view, search results, the no-match toast and back navigation. Each test builds the
 * activity through setup, which runs it up to resumed. The search test serves a PNG thumb from a
 * local HTTP server and points the database at a temporary JSON file through the
 * firebase.database.file property. It then advances the main looper until results and images
 * arrive.
 */
package com.pritavan.superheroeswallpapers.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritavan.superheroeswallpapers.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Only the search test starts this server; the After method stops it so its port is freed
     * between tests.
     */
    private HttpServer thumbs;

    @After
    public void stopThumbs() {
        if (thumbs != null) {
            // A delay of zero stops the server at once, without waiting for open exchanges.
            thumbs.stop(0);
        }
    }

    private static SearchActivity start() {
        // setup runs create, start, postCreate, resume and visible, so views and listeners are in
        // place for the assertions.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @Test
    public void opensWithToolbarExpandedSearchAndEmptyGrid() throws Exception {
        SearchActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        // PorterDuffColorFilter equality compares color and mode, so this checks that the back
        // arrow is tinted white.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                toolbar.getNavigationIcon().getColorFilter());
        assertFalse(((SearchView) activity.findViewById(R.id.searchView)).isIconified());
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh_items);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private field
        // to fire a refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs the work posted to the main thread, so the refresh has been handled before the
        // spinner is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void gridColumnsFollowTheScreenWidthInPixels() {
        // Pairs of screen width and expected span count. With mdpi one dp is one pixel, so one
        // pixel past 2160, 3240 or 4320 adds a column: 2160 gives 1 and 2161 gives 2.
        int[][] widthAndColumns = {{2160, 1}, {2161, 2}, {3240, 2}, {3241, 3}, {4320, 3}, {4321, 4}};
        for (int[] expected : widthAndColumns) {
            // The qualifiers are set before each start so that the new activity reads the new
            // width.
            RuntimeEnvironment.setQualifiers("w" + expected[0] + "dp-mdpi");
            RecyclerView grid = start().findViewById(R.id.recycler_view);
            assertEquals("width " + expected[0], expected[1], ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        }
    }

    @Test
    public void offlineShowsOnlyTheNoInternetMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline before the activity starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Offline, neither the action bar nor the adapter is expected to be set up, so both are
        // null.
        assertNull(activity.getSupportActionBar());
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void submitShowsEachMatchingCollectionTheDatabaseHolds() throws Exception {
        // A small valid PNG, so Picasso decodes a real bitmap from the server's answer.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        thumbs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        thumbs.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        thumbs.start();
        String url = "http://127.0.0.1:" + thumbs.getAddress().getPort() + "/thumb.png";
        // "148 Batgirl" and "237 Batwing" match "bat" too, but the database lacks them.
        File data = File.createTempFile("database", ".json");
        // The keys sit under subcats/002 Superheroes, and all three entries share the local thumb
        // URL.
        Files.write(data.toPath(), ("{\"subcats\": {\"002 Superheroes\": {"
                + "\"101 Spider-Man\": {\"url\": \"" + url + "\"}, \"102 Batman\": {\"url\": \"" + url + "\"},"
                + "\"147 Batwoman\": {\"url\": \"" + url + "\"}}}}").getBytes(StandardCharsets.UTF_8));
        // Set before the activity starts, because the database reads the named file anew on each
        // query.
        System.setProperty("firebase.database.file", data.getPath());

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        SearchView searchView = activity.findViewById(R.id.searchView);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        searchView.setQuery("BAT", true);
        // The answer is posted to the main looper and not yet handled, so the progress bar is
        // still showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Each of up to 100 rounds advances the looper 100 ms and sleeps 10 ms so that Picasso's
        // background download can finish. The loop stops as soon as the first cell holds a bitmap.
        for (int i = 0; i < 100 && !(thumb(grid) instanceof BitmapDrawable); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Only the two keys in the file that contain "bat" in any case are shown, and they appear
        // in key order.
        assertEquals(Arrays.asList("102 Batman", "147 Batwoman"), names(grid));
        assertTrue(thumb(grid) instanceof BitmapDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // Lower-case accents become plain letters, the dot is dropped and case is ignored. The search
        // before it has not answered yet, and its result is not shown.
        searchView.setQuery("Batwoman", true);
        searchView.setQuery("Spídér-MAN.", true);
        // One 100 ms step is enough here because only names are compared, not images.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("101 Spider-Man"), names(grid));

        // Nothing reaches the screen once it is destroyed.
        searchView.setQuery("BAT", true);
        // Destroying right after submitting leaves that search's answer pending; the idle then
        // runs it, and the list must stay empty.
        controller.destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.collectionsList.isEmpty());
    }

    private static Object thumb(RecyclerView grid) {
        // Null while the grid has no cells yet; otherwise the first cell's drawable, which is a
        // BitmapDrawable once Picasso has set the image.
        return grid.getChildCount() == 0 ? null : ((ImageView) grid.getChildAt(0).findViewById(R.id.thumb)).getDrawable();
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only attached children are read, so this lists the cells laid out on screen, not
            // every adapter item.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void queryMatchingNoKeyShowsNoMatchFound() {
        SearchActivity activity = start();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("Hulkbuster", true);
        // The file property set by the search test is never reset, so this query must match no key
        // in whichever database file is in effect.
        assertEquals(activity.getString(R.string.no_match_found), ShadowToast.getTextOfLatestToast());
        // The progress bar must hide again even though no results arrive.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void toolbarBackArrowGoesBack() {
        SearchActivity activity = start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
