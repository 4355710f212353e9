/*
 * Lets the user search a fixed catalog of wallpaper subcategory keys and shows the matching
 * collections from the Firebase Realtime Database in a grid. onCreate checks connectivity first:
 * offline, it only shows a notice; online, it sets up the toolbar, the search field, the grid and
 * the key catalog. Each submitted query has accents folded and some punctuation removed, is
 * matched as a case-insensitive substring against the catalog, and gets one live database listener
 * per matching key. Those listeners append to the list the adapter renders, and they are tracked
 * in subcatListeners so the next submit and onDestroy can detach them.
 */
package com.pritavan.superheroeswallpapers.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.pritavan.superheroeswallpapers.R;
import com.pritavan.superheroeswallpapers.adapters.CollectionsAdapterSearch;
import com.pritavan.superheroeswallpapers.models.Collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends AppCompatActivity {

    private int width;
    /**
     * Grid column count, left at 1 unless the screen width in onCreate exceeds 2160 pixels.
     */
    private int columnas = 1;
    /**
     * The same list instance is handed to the adapter. Clearing or appending here changes what the
     * grid shows once the adapter is notified.
     */
    List<Object> collectionsList;
    RecyclerView recyclerView;
    CollectionsAdapterSearch adapter;
    TextView noInternet;
    /**
     * Points at the superheroes subcategory node. Each catalog entry is queried as an exact child
     * key under it.
     */
    DatabaseReference dbSubcats;
    ProgressBar progressBar;
    /**
     * Fixed catalog that searches run against, built only when the device is online. Each entry is
     * a number prefix plus a name, so a query like "10" matches by the prefix as well. A match
     * only yields results if the entry equals a child key under dbSubcats exactly.
     */
    List<String> animeDBList;
    /**
     * Catalog entries that matched the last submitted query. It is cleared at the start of every
     * submit.
     */
    List<String> subcatSearchList;
    /**
     * The listener of each query of the last submit, removed on the next submit and at destroy.
     */
    Map<Query, ValueEventListener> subcatListeners = new HashMap<>();
    /**
     * Pull-to-refresh wrapper. Its refresh only dismisses the indicator and does not reload
     * anything.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mSwipeRefreshLayout = findViewById(R.id.swiperefresh_items);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stop the refresh indicator right away
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 0);
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));

        progressBar = findViewById(R.id.progress_bar);
        noInternet = findViewById(R.id.no_internet);

        // Offline, none of the setup below runs: the toolbar, search field, grid and catalog stay
        // unset, and only the progress bar is hidden and the notice shown.
        if (!isNetworkAvailable()) { // Si no tenemos internet ...
            progressBar.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
        } else {
            noInternet.setVisibility(View.GONE);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Requires the toolbar layout to define a navigation icon, since getNavigationIcon is
            // dereferenced directly. The tint makes the icon white.
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            SearchView searchView = findViewById(R.id.searchView);
            // Expands the search view at once, so the text field is open without a tap on the
            // search icon.
            searchView.onActionViewExpanded();
          
            // Configuración RecyclerView
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
            if (width > 4320) {
                columnas = 4;
            } else if (width > 3240) {
                columnas = 3;
            } else if (width > 2160) {
                columnas = 2;
            }
            collectionsList = new ArrayList<>();
            recyclerView = findViewById(R.id.recycler_view);
            // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(this, columnas));
            // The adapter receives collectionsList itself, so later submits refill this same list
            // instead of replacing it.
            adapter = new CollectionsAdapterSearch(this, collectionsList);
            recyclerView.setAdapter(adapter);

            dbSubcats = FirebaseDatabase.getInstance().getReference("subcats/002 Superheroes");

            animeDBList = new ArrayList<>();
            animeDBList.add("100 Mix");
            animeDBList.add("101 Spider-Man");
            animeDBList.add("102 Batman");
            animeDBList.add("103 Iron Man");
            animeDBList.add("104 Avengers");
            animeDBList.add("105 Wonder Woman");
            animeDBList.add("106 Joker");
            animeDBList.add("107 Superman");
            animeDBList.add("108 Captain America");
            animeDBList.add("109 Venom");
            animeDBList.add("110 Deadpool");
            animeDBList.add("111 X-Men");
            animeDBList.add("112 Harley Quinn");
            animeDBList.add("113 Justice League");
            animeDBList.add("114 Thor");
            animeDBList.add("115 Flash");
            animeDBList.add("116 Wolverine");
            animeDBList.add("117 Black Panther");
            animeDBList.add("118 Black Widow");
            animeDBList.add("119 Captain Marvel");
            animeDBList.add("120 Hulk");
            animeDBList.add("121 Aquaman");
            animeDBList.add("122 Thanos");
            animeDBList.add("123 Supergirl");
            animeDBList.add("124 Doctor Strange");
            animeDBList.add("125 Guardians of the Galaxy");
            animeDBList.add("126 Suicide Squad");
            animeDBList.add("127 Teenage Mutant Ninja Turtles");
            animeDBList.add("128 Ant-Man");
            animeDBList.add("129 Daredevil");
            animeDBList.add("130 Green Lantern");
            animeDBList.add("131 Scarlet Witch");
            animeDBList.add("132 Green Arrow");
            animeDBList.add("133 Teen Titans");
            animeDBList.add("134 Ghost Rider");
            animeDBList.add("135 Catwoman");
            animeDBList.add("136 Power Rangers");
            animeDBList.add("137 Loki");
            animeDBList.add("138 Hellboy");
            animeDBList.add("139 Red Hood");
            animeDBList.add("140 Groot");
            animeDBList.add("141 Shazam");
            animeDBList.add("142 Star Lord");
            animeDBList.add("143 Punisher");
            animeDBList.add("144 Hawkeye");
            animeDBList.add("145 Carnage");
            animeDBList.add("146 Deathstroke");
            animeDBList.add("147 Batwoman");
            animeDBList.add("148 Batgirl");
            animeDBList.add("149 Robin");
            animeDBList.add("150 Lucifer");
            animeDBList.add("151 Nightwing");
            animeDBList.add("152 Birds of Prey");
            animeDBList.add("153 Fantastic Four");
            animeDBList.add("154 Black Adam");
            animeDBList.add("155 Jean Grey");
            animeDBList.add("156 War Machine");
            animeDBList.add("157 Cyborg");
            animeDBList.add("158 Agents of Shield");
            animeDBList.add("159 Superboy");
            animeDBList.add("160 Winter Soldier");
            animeDBList.add("161 X-23");
            animeDBList.add("162 Gamora");
            animeDBList.add("163 Vision");
            animeDBList.add("164 Cyclops");
            animeDBList.add("164 Legends of Tomorrow");
            animeDBList.add("165 Hawkgirl");
            animeDBList.add("166 Spawn");
            animeDBList.add("167 Darkseid");
            animeDBList.add("168 Rocket Raccoon");
            animeDBList.add("169 Doom Patrol");
            animeDBList.add("169 Eternals");
            animeDBList.add("170 Bane");
            animeDBList.add("171 Kate Bishop");
            animeDBList.add("172 Mysterio");
            animeDBList.add("173 Shang-Chi");
            animeDBList.add("174 Preacher");
            animeDBList.add("175 Watchmen");
            animeDBList.add("176 Inhumans");
            animeDBList.add("177 Hawkman");
            animeDBList.add("178 Psylocke");
            animeDBList.add("179 Iron Fist");
            animeDBList.add("180 Raven");
            animeDBList.add("181 Falcon");
            animeDBList.add("182 Magneto");
            animeDBList.add("183 Jessica Jones");
            animeDBList.add("184 Black Canary");
            animeDBList.add("185 Swamp Thing");
            animeDBList.add("186 Young Justice");
            animeDBList.add("187 Constantine");
            animeDBList.add("188 Poison Ivy");
            animeDBList.add("189 Hercules");
            animeDBList.add("190 Kid Flash");
            animeDBList.add("191 Wasp");
            animeDBList.add("192 Blade");
            animeDBList.add("193 The Gifted");
            animeDBList.add("194 Cable");
            animeDBList.add("195 Ultron");
            animeDBList.add("196 Gambit");
            animeDBList.add("197 Sinestro");
            animeDBList.add("198 Judge Dredd");
            animeDBList.add("199 Deadshot");
            animeDBList.add("200 The Boys");
            animeDBList.add("201 V for Vendetta");
            animeDBList.add("202 Starfire");
            animeDBList.add("203 Morbius");
            animeDBList.add("203 Stargirl");
            animeDBList.add("204 Martian Manhunter");
            animeDBList.add("205 Invincible");
            animeDBList.add("206 Quicksilver");
            animeDBList.add("207 Jane Foster");
            animeDBList.add("208 Elektra");
            animeDBList.add("209 Doctor Doom");
            animeDBList.add("210 Green Goblin");
            animeDBList.add("211 Colossus");
            animeDBList.add("212 Mystique");
            animeDBList.add("213 Moon Knight");
            animeDBList.add("214 Drax");
            animeDBList.add("215 Red Lanterns");
            animeDBList.add("216 New Mutants");
            animeDBList.add("217 Galactus");
            animeDBList.add("218 Iceman");
            animeDBList.add("219 Doctor Octopus");
            animeDBList.add("220 Captain Cold");
            animeDBList.add("221 Rogue");
            animeDBList.add("222 Hela");
            animeDBList.add("223 She-Hulk");
            animeDBList.add("224 Blue Beetle");
            animeDBList.add("225 Runaways");
            animeDBList.add("226 Emma Frost");
            animeDBList.add("227 Zoom");
            animeDBList.add("228 Black Lightning");
            animeDBList.add("229 Nova");
            animeDBList.add("230 Ms Marvel");
            animeDBList.add("231 Riddler");
            animeDBList.add("232 Reverse Flash");
            animeDBList.add("233 Dr Fate");
            animeDBList.add("234 Professor X");
            animeDBList.add("235 Nick Fury");
            animeDBList.add("236 Black Cat");
            animeDBList.add("237 Batwing");
            animeDBList.add("238 Shredder");
            animeDBList.add("239 Helmut Zemo");
            animeDBList.add("240 Omni-Man");
            animeDBList.add("241 Zatanna");
            animeDBList.add("242 Red Skull");
            animeDBList.add("243 Kingpin");
            animeDBList.add("244 Lex Luthor");
            animeDBList.add("245 Luke Cage");
            animeDBList.add("246 He-Man");
            animeDBList.add("247 Kang");
            animeDBList.add("248 Alan Scott");
            animeDBList.add("249 Scott Pilgrim");
            animeDBList.add("250 Jay Garrick");
            animeDBList.add("251 Domino");
            animeDBList.add("252 Adam Warlock");
            animeDBList.add("253 Sabretooth");
            animeDBList.add("254 Vulture");
            animeDBList.add("255 Jonah Hex");
            animeDBList.add("256 Lobo");
            animeDBList.add("257 Penguin");
            animeDBList.add("258 Juggernaut");
            animeDBList.add("259 Beast");
            animeDBList.add("260 Animal Man");
            animeDBList.add("261 Polaris");
            animeDBList.add("262 Spider-Woman");
            animeDBList.add("263 Kitty Pryde");
            animeDBList.add("264 Silver Surfer");
            animeDBList.add("265 Scarecrow");
            animeDBList.add("266 Rorschach");
            animeDBList.add("267 James Gordon");
            animeDBList.add("268 Havok");
            animeDBList.add("269 Storm");
            animeDBList.add("270 Dormammu");
            animeDBList.add("271 Two-Face");
            animeDBList.add("272 Bullseye");
            animeDBList.add("273 Nightcrawler");
            animeDBList.add("274 Brainiac");
            animeDBList.add("275 Roy Harper");
            animeDBList.add("276 Cheetah");
            animeDBList.add("277 Electro");
            animeDBList.add("278 Captain Atom");
            animeDBList.add("279 Archangel");
            animeDBList.add("280 Mr Freeze");
            animeDBList.add("281 Apocalypse");
            animeDBList.add("282 The Sandman");
            animeDBList.add("283 Cyborg Superman");
            animeDBList.add("284 MODOK");
            animeDBList.add("285 Gorilla Grodd");
            animeDBList.add("286 Jubilee");
            animeDBList.add("287 Namor");
            animeDBList.add("288 Lizard");
            animeDBList.add("289 Hank Pym");
            animeDBList.add("290 Amanda Waller");
            animeDBList.add("291 Doomsday");
            animeDBList.add("292 Doctor Manhattan");
            animeDBList.add("293 Dazzler");
            animeDBList.add("294 Odin");
            animeDBList.add("295 Sandman");
            animeDBList.add("296 Franklin Richards");
            animeDBList.add("297 Abomination");
            animeDBList.add("298 The Tick");
            animeDBList.add("299 Legion");
            animeDBList.add("300 Wonder Girl");
            animeDBList.add("301 Valkyrie");
            animeDBList.add("302 Hawk and Dove");
            animeDBList.add("303 Mr Sinister");
            animeDBList.add("304 Bishop");
            animeDBList.add("305 Kraven the Hunter");
            animeDBList.add("306 Omega Red");
            animeDBList.add("307 Banshee");
            animeDBList.add("308 Captain Britain");
            animeDBList.add("309 Hobgoblin");
            animeDBList.add("310 Magik");
            animeDBList.add("311 Surtur");
            animeDBList.add("312 Talia al Ghul");
            animeDBList.add("313 Cannonball");
            animeDBList.add("314 Parallax");
            animeDBList.add("315 Ras al Ghul");
            animeDBList.add("316 Elongated Man");
            animeDBList.add("317 Sentinels");
            animeDBList.add("318 Clayface");
            animeDBList.add("319 Mr Mxyzptlk");
            animeDBList.add("320 Lady Deathstrike");
            animeDBList.add("321 Anti-Monitor");
            animeDBList.add("322 The Phantom");
            animeDBList.add("323 General Zod");

            // Created empty here and filled per submit inside the listener below.
            subcatSearchList = new ArrayList<>();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Results, matches and old listeners are all reset before any new query is
                    // registered. Otherwise a listener from the previous search could still append
                    // into the new result list.
                    collectionsList.clear();
                    subcatSearchList.clear();
                    removeSubcatListeners();
                    progressBar.setVisibility(View.VISIBLE);

                    // Builds a folded copy of the query one character at a time. For example,
                    // "Café: Noir" becomes "Cafe Noir": é maps to e and the colon is dropped. Any
                    // character not listed, including uppercase accented letters, is kept as is.
                    String queryNormalize = "";
                    for(int i = 0; i < query.length(); i++) {
                        if (query.charAt(i) == 'é' || query.charAt(i) == 'è' || query.charAt(i) == 'ê' || query.charAt(i) == 'ë')
                            queryNormalize += "e";
                        else if (query.charAt(i) == 'ó' || query.charAt(i) == 'ò' || query.charAt(i) == 'ô' || query.charAt(i) == 'ö')
                            queryNormalize += "o";
                        else if (query.charAt(i) == 'í' || query.charAt(i) == 'ì' || query.charAt(i) == 'î' || query.charAt(i) == 'ï')
                            queryNormalize += "i";
                        else if (query.charAt(i) == 'á' || query.charAt(i) == 'à' || query.charAt(i) == 'â' || query.charAt(i) == 'ä')
                            queryNormalize += "a";
                        else if (query.charAt(i) == 'ú' || query.charAt(i) == 'ù' || query.charAt(i) == 'û' || query.charAt(i) == 'ü')
                            queryNormalize += "u";
                        else if (query.charAt(i) == 'ý' || query.charAt(i) == 'ÿ')
                            queryNormalize += "y";
                        else if (query.charAt(i) == 'ç')
                            queryNormalize += "c";
                        else if (query.charAt(i) == ',' || query.charAt(i) == ':' || query.charAt(i) == '.' || query.charAt(i) == '/' || query.charAt(i) == ';' || String.valueOf(query.charAt(i)).equals("'")) {
                        }
                        else
                            queryNormalize += query.charAt(i);
                    }

                    // Case-insensitive substring test. For example, "spider" matches "101
                    // Spider-Man" and "262 Spider-Woman". If normalization leaves an empty string,
                    // such as for the query "...", contains("") is true and every catalog entry
                    // matches.
                    for (String subcatKey: animeDBList) {
                        if (subcatKey.toLowerCase().contains(queryNormalize.toLowerCase())) {
                            subcatSearchList.add(subcatKey);
                        }
                    }

                    // No catalog match means no database call. The progress bar shown above is
                    // hidden again here, since no listener will ever hide it.
                    if (subcatSearchList.isEmpty()) {
                        Toast.makeText(SearchActivity.this, getString(R.string.no_match_found), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                    else {
                        for (final String subcatKey : subcatSearchList) {
                            // Orders the subcats node by key and keeps only the child whose key
                            // equals subcatKey. The snapshot delivered below is therefore located
                            // at dbSubcats and holds just that one child, if it exists.
                            Query query_subcat = dbSubcats.orderByKey().equalTo(subcatKey);
                            // The listener stays registered until the next submit or destroy, so
                            // any later change under this key calls onDataChange again.
                            subcatListeners.put(query_subcat, query_subcat.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot subcat) {
                                    // If the key does not exist, the callback adds nothing and
                                    // leaves the progress bar as it is. The bar is hidden only by
                                    // a query that returns data or by a cancellation.
                                    if (subcat.exists()) {
                                        // Iterates the query result's children, which here is just
                                        // the matched subcategory node. Its key becomes the
                                        // collection name and its url child becomes the url.
                                        for (DataSnapshot subcat_data : subcat.getChildren()) {
                                            String name = subcat_data.getKey();
                                            // getValue returns null when the node has no url
                                            // child, and that null is passed on to Collection.
                                            String url = subcat_data.child("url").getValue(String.class);
                                            Collection collection = new Collection(name, url);
                                            collectionsList.add(collection);
                                        }
                                        // Called once per query that returns data. With several
                                        // matching keys, the grid grows as each answer arrives, in
                                        // arrival order rather than catalog order.
                                        adapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    // Shows the database's error message, for example when the
                                    // read is denied. The bar is hidden so the screen does not
                                    // keep spinning.
                                    Toast.makeText(SearchActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }));
                        }
                    }

                    // Returning false lets SearchView carry out its default submit handling after
                    // this listener has run.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone triggers nothing; a search runs only on submit.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches every live query listener so no database callback reaches this activity's views
        // after it is destroyed. The map is created with the field, so this also works when the
        // activity started offline and no search ever ran.
        removeSubcatListeners();
        super.onDestroy();
    }

    /**
     * Removes each stored listener from the query it was registered on, then empties the map so
     * the next submit starts with no tracked listeners. On an empty map it does nothing.
     */
    private void removeSubcatListeners() {
        for (Map.Entry<Query, ValueEventListener> subcat : subcatListeners.entrySet()) {
            subcat.getKey().removeEventListener(subcat.getValue());
        }
        subcatListeners.clear();
    }

    /**
     * Returns true whenever ConnectivityManager reports any active network; getActiveNetworkInfo
     * returns null when there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); // Check Internet
        return activeNetwork != null;
    }
}
