/*
 * Fetches the official and random bingo card lists with one Volley GET and keeps them in static
 * fields, so every caller in the process reads the same data. The getters return null until a
 * response has been parsed, so loadCards must run and its reply arrive first. Each section of the
 * response is parsed on its own, so a failure in one does not stop the other from being stored.
 * The getters may shuffle the stored lists in place and can cap what they return to nine entries.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.util.Log;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.LanguageUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BingoCardRepository {
    private static final String TAG = BingoCardRepository.class.getSimpleName();
    /**
     * Resolved once when the class loads, so every request made in this process uses the same URL.
     */
    private static final String cardsUrl = LanguageUtils.getBingoCardsUrl();
    // official bingo cards
    private static List<String> officialCards;
    private static String officialCenterCard;
    // random cards
    private static List<String> randomCards;
    private static String randomCenterCard;
    /**
     * Built from the application context rather than the passed Activity, then reused by every
     * later call.
     */
    private static RequestQueue requestQueue;

    public final static void loadCards(Context context) {
        // Each call adds a new request to the shared queue, so every landing-screen creation
        // triggers a fresh fetch.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, cardsUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Filled as a local list and assigned only after every entry has
                            // parsed, so a bad array leaves the previous officialCards in place.
                            List<String> cards = new ArrayList<>();
                            JSONObject official = response.getJSONObject("official");
                            JSONArray officialArray = official.getJSONArray("cards");
                            for (int i = 0; i < officialArray.length(); i++) {
                                cards.add(officialArray.getString(i));
                            }
                            officialCards = cards;
                            // Read after the list is assigned, so a missing centerCard still
                            // updates the cards but keeps the old center card.
                            officialCenterCard = official.getString("centerCard");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This is a separate try block, so a parse failure in the official section
                        // does not prevent the random section from loading.
                        try {
                            List<String> cards = new ArrayList<>();
                            JSONObject random = response.getJSONObject("random");
                            JSONArray randomArray = random.getJSONArray("cards");
                            for (int i = 0; i < randomArray.length(); i++) {
                                cards.add(randomArray.getString(i));
                            }
                            randomCards = cards;
                            randomCenterCard = random.getString("centerCard");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is changed on failure, so the getters keep returning whatever an
                        // earlier response stored, or null if none did.
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                    }
                });

        requestQueue.add(request);
    }

    public static List<String> getOfficialCards(Boolean shouldCap) {
        if (officialCards != null) {

            if (PreferencesManager.getAppPreferences().shouldShuffleBingoCards()) {
                // Shuffles the stored list itself, so the new order stays for later callers too.
                Collections.shuffle(officialCards);
            }

            // With shouldCap and more than 8 cards, only the first 9 are kept (for example 24
            // cards gives 9). This returns a view without changing officialCards, so uncapped
            // calls still get the full list.
            if (officialCards.size() > 8 && shouldCap) {
                return officialCards.subList(0, 9);
            }
            return officialCards;
        }
        // A null result means no official list has been parsed yet.
        return null;
    }

    public static String getOfficialCenterCard() {
        return officialCenterCard;
    }

    public static List<String> getRandomCards(Boolean shouldCap) {
        if (randomCards != null) {
            // Unlike the official cards, these are reshuffled on every call whatever the
            // preferences say, so with shouldCap each call can return a different nine of the
            // cards.
            Collections.shuffle(randomCards);
            if (randomCards.size() > 8 && shouldCap) {
                return randomCards.subList(0, 9);
            }
            return randomCards;
        }
        return null;
    }

    public static String getRandomCenterCard() {
        return randomCenterCard;
    }
}
