/*
 * Robolectric tests of the App application object: its index of asset names, favourites stored as
 * one comma-joined string and read back as a list, the online check against the active network,
 * and listing of an absent asset folder. Every test works on the one application instance the
 * runner creates, so favourites saved in one step are what loadFavorite or a repeated onCreate
 * reads in the next.
 */
package com.cyrono.guideforstreetfighter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The runner has already created this application and run its onCreate, which is why mList is
     * filled before any test body runs.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void startIndexesAppDataAndLoadsFavourites() {
        assertFalse(app.mList.isEmpty());
        for (String name : app.mList) {
            assertTrue(name, name.startsWith("img") || name.startsWith("text"));
        }
        // Saving and then calling onCreate a second time shows that onCreate rebuilds listFavorite
        // from what was stored, not from memory.
        app.saveFavorite("ryu");
        app.onCreate();
        assertEquals(Collections.singletonList("ryu"), app.listFavorite);
    }

    @Test
    public void favouritesSplitOnCommas() {
        // With nothing stored, the result is an empty list rather than a list holding one empty
        // name.
        assertEquals(Collections.emptyList(), app.loadFavorite());
        app.saveFavorite("a,b");
        assertEquals(Arrays.asList("a", "b"), app.loadFavorite());
        // An empty stored string splits into one empty entry, so saving "" is not the same as
        // never saving.
        app.saveFavorite("");
        assertEquals(Collections.singletonList(""), app.loadFavorite());
    }

    @Test
    public void onlineWhileConnectedOrConnecting() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        assertTrue(app.isOnline());
        shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING));
        assertTrue(app.isOnline());
        // No active network at all counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(app.isOnline());
    }

    @Test
    public void missingAssetFolderListsNothing() {
        assertEquals(Collections.emptyList(), app.listAssetFiles("no_such_folder"));
    }

    /**
     * Builds a Wi-Fi network info marked available, subtype 0, so only the detailed and plain
     * states differ between the calls above.
     */
    private static NetworkInfo network(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }
}
