// Stand-in for Play Services places at the old API the code calls (not served by any registry):
// autocomplete and look-up by id over the small list of places in places.tsv (a class-path
// resource beside this class: id, name, address, latitude, longitude, tab-separated).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {

    private static final String PLACES_FILE = "places.tsv";
    /** As many predictions as one autocomplete answer holds. */
    private static final int MAX_PREDICTIONS = 5;

    private List<Place> places;

    GeoDataApi() {
    }

    /**
     * Places whose "name, address" contains every word of the query (any case); those inside the
     * bounds come first, then the rest in file order. The filter is not used.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        checkConnected(client);
        String[] words = query.trim().toLowerCase(Locale.US).split("\\s+");

        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        for (Place place : places()) {
            List<int[]> matches = match(place.getFullText(), words);
            if (matches != null) {
                AutocompletePrediction prediction =
                        new AutocompletePrediction(place.id, place.getFullText(), matches);
                if (bounds != null && bounds.contains(place.getLatLng())) {
                    inside.add(prediction);
                } else {
                    outside.add(prediction);
                }
            }
        }
        List<AutocompletePrediction> predictions = new ArrayList<>(inside);
        predictions.addAll(outside);
        if (predictions.size() > MAX_PREDICTIONS) {
            predictions = predictions.subList(0, MAX_PREDICTIONS);
        }
        return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(
                new Status(CommonStatusCodes.SUCCESS), predictions));
    }

    /**
     * The places with the given ids, in that order; an id that is not in the list is left out,
     * and when none is found the status is an error.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        checkConnected(client);
        List<Place> found = new ArrayList<>();
        for (String placeId : placeIds) {
            for (Place place : places()) {
                if (place.id.equals(placeId)) {
                    found.add(place);
                    break;
                }
            }
        }
        Status status = found.isEmpty()
                ? new Status(CommonStatusCodes.ERROR, "NOT_FOUND")
                : new Status(CommonStatusCodes.SUCCESS);
        return PendingResults.immediatePendingResult(new PlaceBuffer(status, found));
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.zza(Places.CLIENT_KEY).isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /**
     * Start and end of the first place of each word in the text, or null when a word is missing.
     */
    private static List<int[]> match(String text, String[] words) {
        String lowerText = text.toLowerCase(Locale.US);
        List<int[]> matches = new ArrayList<>();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            int start = lowerText.indexOf(word);
            if (start < 0) {
                return null;
            }
            matches.add(new int[]{start, start + word.length()});
        }
        return matches.isEmpty() ? null : matches;
    }

    private synchronized List<Place> places() {
        if (places == null) {
            places = Collections.unmodifiableList(loadPlaces());
        }
        return places;
    }

    private static List<Place> loadPlaces() {
        List<Place> loaded = new ArrayList<>();
        InputStream in = GeoDataApi.class.getResourceAsStream(PLACES_FILE);
        if (in == null) {
            throw new IllegalStateException(PLACES_FILE + " is not on the class path");
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split("\t");
                    loaded.add(new Place(fields[0], fields[1], fields[2], new LatLng(
                            Double.parseDouble(fields[3]), Double.parseDouble(fields[4]))));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + PLACES_FILE, e);
        }
        return loaded;
    }
}
