/*
 * Location helpers built on RxJava observables. getLatLng serves coordinates cached in
 * preferences, or fetches and caches them, and updateLocality reverse-geocodes coordinates to one
 * Address. getGeoDataAPI wraps a Places geo-data client connection in an observable that emits the
 * connected client. getPlaces and getPlaceByID flat-map over that client to run an autocomplete
 * query or a place lookup, then disconnect it. Failures reach subscribers through onError as the
 * app's own exception types.
 */
package com.peltevio.pointblank.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.exception.ConnectionSuspendedException;
import com.peltevio.pointblank.exception.LocationNotFoundException;
import com.peltevio.pointblank.exception.LocationServiceException;
import com.peltevio.pointblank.exception.NoLocationException;
import com.peltevio.pointblank.exception.PlacesFailureException;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocUtilities {

    /**
     * Cached values are used only when both strings are present and non-empty; if either is
     * missing, a fresh fetch runs and its result overwrites both keys. A malformed stored value
     * makes Double.valueOf throw NumberFormatException here, before any observable is returned.
     */
    public static Observable<LatLng> getLatLng() {
        String sLatitude = PrefManager.getInstance().getPrefString("LOCATION_LAT");
        String sLongitude = PrefManager.getInstance().getPrefString("LOCATION_LONG");
        Double latitude = null;
        Double longitude = null;
        if (sLatitude != null&& !sLatitude.isEmpty()) {
            latitude = Double.valueOf(sLatitude);
        }
        if (sLongitude != null&& !sLongitude.isEmpty()) {
            longitude = Double.valueOf(sLongitude);
        }

        if (latitude != null && longitude != null) {
            return Observable.just(new LatLng(latitude, longitude));
        } else {
            // doOnNext stores each emitted fix, so a later call can be answered from preferences
            // without fetching.
            return PointBlankApplication.getInstance().fetchLocationAsync().doOnNext(new Action1<LatLng>() {

                @Override
                public void call(LatLng latLng) {
                    PrefManager.getInstance().setPref("LOCATION_LAT", String.valueOf(latLng.latitude));
                    PrefManager.getInstance().setPref("LOCATION_LONG", String.valueOf(latLng.longitude));
                }
            });
        }
    }

    /**
     * Boxed overload: if either coordinate is null, the observable fails with NoLocationException
     * and no geocoding happens.
     */
    public static Observable<Address> updateLocality(final Context context, Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            return updateLocality(context, latitude.doubleValue(), longitude.doubleValue());
        } else {
            return Observable.error(new NoLocationException());
        }
    }

    /**
     * defer postpones the blocking Geocoder call until subscription, so it runs on whichever
     * thread subscribes.
     */
    public static Observable<Address> updateLocality(final Context context, final double lat, final double lon) {
        return Observable.defer(new Func0<Observable<Address>>() {
            @Override
            public Observable<Address> call() {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                List<Address> addresses;
                try {
                    // Asks for at most one address; a null or empty list becomes
                    // LocationNotFoundException.
                    addresses = gcd.getFromLocation(lat, lon, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        return Observable.just(address);
                    }
                    return Observable.error(new LocationNotFoundException("Location Not Found"));
                } catch (IOException e) {
                    ErrorReporter.report(e);
                    return Observable.error(new LocationServiceException("android java.io.IOException: Service not Available"));
                }
            }
        });
    }

    /**
     * Emits the client once it connects, then completes; suspension or connection failure arrives
     * as onError. The client stays connected, so whoever uses it must disconnect it.
     */
    public static Observable<GoogleApiClient> getGeoDataAPI(final Context context) {
        return Observable.create(new Observable.OnSubscribe<GoogleApiClient>() {

            @Override
            public void call(final Subscriber<? super GoogleApiClient> subscriber) {

                final GoogleApiClient client = new GoogleApiClient.Builder(context)
                        .addApi(Places.GEO_DATA_API)
                        .build();

                client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        subscriber.onNext(client);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        subscriber.onError(new ConnectionSuspendedException());
                    }
                });

                client.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        subscriber.onError(new PlacesFailureException());
                    }
                });

                // connect is asynchronous and reports only through the callbacks registered above,
                // which is why they are registered before this call.
                client.connect();

            }

        });
    }

    /**
     * Maps each prediction's full text to its place id, in the order the predictions arrive. If
     * two predictions share the same full text, the later id replaces the earlier one but the key
     * keeps its first position.
     */
    public static Observable<LinkedHashMap<String, String>> getPlaces(Context context, final String query, final LatLngBounds bounds) {
        return getGeoDataAPI(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GoogleApiClient, Observable<LinkedHashMap<String, String>>>() {
                    @Override
                    public Observable<LinkedHashMap<String, String>> call(GoogleApiClient client) {
                        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(client, query, bounds, null);
                        // await blocks for up to 60 seconds, which is why the chain runs on the io
                        // scheduler; the client is disconnected at once because nothing else here
                        // uses it.
                        AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
                        client.disconnect();

                        final Status status = autocompletePredictions.getStatus();
                        // Status code 9001 only adds an analytics event; the success check below
                        // still decides the result.
                        if (status.getStatusCode() == 9001) {
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT,
                                    "Autocomplete usage limit exceeded received");
                        }

                        // The buffer is released on the failure path here and on the success path
                        // below.
                        if (!status.isSuccess()) {
                            autocompletePredictions.release();
                            return Observable.error(new PlacesFailureException());
                        }

                        Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                        LinkedHashMap<String, String> resultList = new LinkedHashMap<>();
                        while (iterator.hasNext()) {
                            AutocompletePrediction prediction = iterator.next();
                            resultList.put(prediction.getFullText(null).toString(), prediction.getPlaceId());
                        }
                        autocompletePredictions.release();
                        return Observable.just(resultList);
                    }
                });
    }

    /**
     * Emits the first Place found for the id; the client is disconnected inside the callback,
     * after the result arrives, not when the request is sent.
     */
    public static Observable<Place> getPlaceByID(Context context, final String placeID) {
        return getGeoDataAPI(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GoogleApiClient, Observable<Place>>() {
                    @Override
                    public Observable<Place> call(final GoogleApiClient client) {
                        return Observable.create(new Observable.OnSubscribe<Place>() {
                            @Override
                            public void call(final Subscriber<? super Place> subscriber) {
                                Places.GeoDataApi.getPlaceById(client, placeID)
                                        .setResultCallback(new ResultCallback<PlaceBuffer>() {
                                            @Override
                                            public void onResult(PlaceBuffer places) {

                                                if (places.getStatus().isSuccess()) {
                                                    // freeze makes a copy that stays usable after the
                                                    // buffer is released below.
                                                    final Place myPlace = places.get(0).freeze();
                                                    subscriber.onNext(myPlace);
                                                    subscriber.onCompleted();
                                                } else {
                                                    subscriber.onError(new PlacesFailureException());
                                                }
                                                places.release();
                                                client.disconnect();
                                            }
                                        });
                            }
                        });
                    }
                });
    }
}
