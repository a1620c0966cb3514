/*
 * Robolectric tests that open the client app's list and information screens and check what the
 * user sees on them. Each list test logs a client in with loggedInClient, seeds rides through the
 * base class's server or promo codes through the Firebase database, and opens MainActivity. It
 * then taps a drawer entry by its label with clickDrawerItem and waits with idleUntil until the
 * RecyclerView lays out the expected number of rows. A row is compared as the bracketed string
 * itemTexts builds from all its TextViews, depth first, so adding or moving a TextView in a row
 * layout changes the expected strings. The terms and help tests open their activities directly and
 * close them with the up arrow.
 */
package fr.brisario.app.winclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.brisario.app.winclient.activity.AideActivity;
import fr.brisario.app.winclient.activity.MainActivity;
import fr.brisario.app.winclient.activity.PolitikActivity;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.MessageInfo;
import fr.brisario.app.winclient.entite.Ride;

import org.junit.Test;

/** Trip history, promo codes, payment method, terms of use, help. */
public class ListsAndInfoTest extends AppTestBase {

    /**
     * Builds Ride and MessageInfo entities from compact JSON literals, so only the fields the
     * screens show need setting; the single-quoted, unquoted-key literals parse because Gson reads
     * them leniently.
     */
    private final Gson gson = new Gson();

    @Test
    public void tripHistoryListsTheClientsRides() throws Exception {
        Client client = loggedInClient("+213555000501");
        // Both rides belong to the same client, and the expected rows follow insertion order, r1
        // then r2. Each row shows createdAt, montant followed by " DZD", then the departure and
        // arrival addresses with their labels, so montant '600' becomes "600 DZD".
        server.addRide(client.getUid(), gson.fromJson("{uid:'r1', debutAdresse:'Alger Centre', finAdresse:'Bab Ezzouar',"
                + " createdAt:'2024-05-02 10:15:00', distance:'12', montant:'600', statut:'terminee'}", Ride.class));
        server.addRide(client.getUid(), gson.fromJson("{uid:'r2', debutAdresse:'Hydra', finAdresse:'Kouba',"
                + " createdAt:'2024-05-03 18:40:00', distance:'7', montant:'400', statut:'terminee'}", Ride.class));
        MainActivity main = open(new Intent(app, MainActivity.class));

        clickDrawerItem(main, "Courses");
        RecyclerView list = main.findViewById(R.id.rvHistory);
        // The list fills asynchronously, and findViewByPosition only returns rows that are laid
        // out, so both rows must exist before they are read.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("[2024-05-02 10:15:00, 600 DZD, Départ : Alger Centre, Arrivée : Bab Ezzouar]", itemTexts(list, 0));
        assertEquals("[2024-05-03 18:40:00, 400 DZD, Départ : Hydra, Arrivée : Kouba]", itemTexts(list, 1));
    }

    @Test
    public void promoCodesListsTheClientsCodesAndFollowsChanges() throws Exception {
        Client client = loggedInClient("+213555000502");
        putCode("c1", client.getUid(), "BIENVENUE", "200 DZD offerts");
        // c2 is stored under another client's uid, so the list must filter by client: one row at
        // first, never two, and the check at the end confirms "AUTRE" is nowhere in the window.
        putCode("c2", "autre-client", "AUTRE", "Pas pour vous");
        MainActivity main = open(new Intent(app, MainActivity.class));

        clickDrawerItem(main, "Code Promo");
        RecyclerView list = main.findViewById(R.id.rvMessage);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("[BIENVENUE, 200 DZD offerts]", itemTexts(list, 0));

        // Written after the screen is open, so the list must follow database changes rather than
        // load once; the new code lands at position 1, after BIENVENUE.
        putCode("c3", client.getUid(), "ETE24", "10 % sur la prochaine course");
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("[ETE24, 10 % sur la prochaine course]", itemTexts(list, 1));
        assertFalse(shownTexts(main.getWindow()).contains("AUTRE"));
    }

    @Test
    public void paymentScreenSaysCashInDinars() throws Exception {
        loggedInClient("+213555000503");
        MainActivity main = open(new Intent(app, MainActivity.class));

        clickDrawerItem(main, "Paiement");
        // The label may sit in any view of the window; shownTexts gathers them all, so this checks
        // presence only, not position.
        assertTrue(shownTexts(main.getWindow()).contains("Espèces (DZD)"));
    }

    @Test
    public void termsOfUseLoadWithProgressAndUpArrowCloses() throws Exception {
        PolitikActivity politik = open(new Intent(app, PolitikActivity.class));
        assertEquals("CGU", politik.getTitle().toString());
        WebView webView = politik.findViewById(R.id.polikConf);
        View progress = politik.findViewById(R.id.progressBarW);
        // The shadow records the last URL passed to the WebView, so the address is checked without
        // any network.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("https://www.legal-pages.example/terms", url);

        // Nothing loads under Robolectric, so the client callbacks are called by hand:
        // onPageStarted must make the progress bar VISIBLE and onPageFinished must set it to GONE,
        // not INVISIBLE.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());

        // android.R.id.home is the action bar's up arrow; the activity must finish itself rather
        // than start another screen.
        shadowOf(politik).clickMenuItem(android.R.id.home);
        assertTrue(politik.isFinishing());
    }

    @Test
    public void helpScreenShowsItsTextAndUpArrowCloses() throws Exception {
        AideActivity aide = open(new Intent(app, AideActivity.class));
        assertTrue(shownTexts(aide.getWindow()).contains("Commander une course"));

        shadowOf(aide).clickMenuItem(android.R.id.home);
        assertTrue(aide.isFinishing());
    }

    /**
     * Stores the code at codes/<key>, with the key also used as the entity's uid. The values are
     * pasted inside single quotes, so a value containing a quote would break the JSON.
     */
    private void putCode(String key, String clientUid, String code, String message) {
        MessageInfo info = gson.fromJson("{uid:'" + key + "', clientUid:'" + clientUid + "', code:'" + code
                + "', message:'" + message + "', createdAt:'2024-05-01 09:00:00'}", MessageInfo.class);
        FirebaseDatabase.getInstance().getReference("codes").child(key).setValue(info);
    }

    /** Taps the drawer entry with that name, as the user does (scrolling the drawer to it). */
    private static void clickDrawerItem(Activity activity, String name) {
        // The drawer library's own list, whose rows exist as views only while on screen.
        RecyclerView drawer = activity.findViewById(R.id.material_drawer_recycler_view);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the main looper given 20 ms to lay it out; without
            // this, entries below the first screen would give a null row and be skipped.
            drawer.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View row = drawer.getLayoutManager().findViewByPosition(i);
            // The label must match a TextView's full text exactly; "Code" would not find "Code
            // Promo".
            if (row != null && find(row, name) != null) {
                row.performClick();
                // Lets the drawer's click handler and the screen it shows run before the caller
                // looks up views.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return;
            }
        }
        // Reached only when no adapter position holds a row with that exact text.
        throw new AssertionError("no drawer entry " + name);
    }

    /**
     * Depth-first search of the view tree in child order, returning the first TextView whose text
     * equals the given string, or null; contentEquals also compares styled CharSequence text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the list's row at that position, in layout order. */
    private static String itemTexts(RecyclerView list, int position) {
        // A position that is not laid out gives a null view, which collect ignores, so the result
        // is then "[]".
        List<String> texts = new ArrayList<>();
        collect(list.getLayoutManager().findViewByPosition(position), texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        // Any TextView subclass, such as a Button or EditText, adds its text; since it is not a
        // ViewGroup, nothing below it is searched.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
