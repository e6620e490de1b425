/*
 * Drives a nearby-questions list whose first row is a header holding a map, two sort buttons and a
 * place name, followed by feed rows handled by FeedAdapter. Position 0 is the header, and every
 * later position is shifted down by one before it reaches the superclass. Changing the map bounds
 * or the sort type empties the data and starts a new fetch. Each fetch tags itself with a random
 * key and drops its result if the type or key changed before it arrived, so only the latest
 * request reaches the subscriber. The header looks up a place name for the centre of the bounds,
 * or for the device location when no bounds are set, and saves it in preferences.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.exception.LocationNotFoundException;
import com.peltevio.pointblank.interfaces.IMapContainer;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.LocUtilities;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class NearbyQuestionsAdapter extends FeedAdapter {

    /**
     * View type for the header row; it must not equal any view type that FeedAdapter returns for
     * feed rows.
     */
    public static final int VIEW_TYPE_HEADER = 8932;
    private IMapContainer mapContainer;
    private Context context;
    private LatLngBounds bounds;
    private SetLocationListener listener;
    private FragmentManager fm;
    /**
     * Key of the latest fetch; a response whose captured key differs is dropped.
     */
    private double currentKey;
    private AdapterType type;
    /**
     * Bounds from before the last update. The header compares it with bounds to decide whether to
     * look up the place name again.
     */
    private LatLngBounds prevBounds;

    /**
     * The starting sort type comes from ExperimentManager. bounds starts null, so a fetch before
     * updateBounds sends null bounds.
     */
    public NearbyQuestionsAdapter(Activity context, FragmentManager fm, IMapContainer mapContainer, SetLocationListener listener) {
        super(context, FeedType.NEARBY, null);
        this.context = context;
        this.mapContainer = mapContainer;
        this.listener = listener;
        this.fm = fm;
        type = ExperimentManager.getInstance().nearbyTopDefault() ? AdapterType.TYPE_NEARBY_TOP : AdapterType.TYPE_NEARBY_RECENT;
    }

    public LatLngBounds getBounds() {
        return this.bounds;
    }

    public void updateBounds(LatLngBounds bounds) {
        this.prevBounds = this.bounds;
        this.bounds = bounds;
        emptyAndRefreshAdapter();
    }

    public AdapterType getType() {
        return type;
    }

    public void switchType(AdapterType newType) {
        this.type = newType;
        emptyAndRefreshAdapter();
    }

    /**
     * Calls setNoMorePosts(false) before emptying, so paging can continue after the new first
     * page.
     */
    public void emptyAndRefreshAdapter() {
        setNoMorePosts(false);
        emptyData();
        performRefresh();
    }

    /**
     * Unlike emptyAndRefreshAdapter, this leaves the no-more-posts flag as it is and uses
     * emptyDataOnRefresh.
     */
    public void refreshAdapter() {
        emptyDataOnRefresh();
        performRefresh();
    }

    public void performRefresh(){
        final AdapterType oldType = type;
        // Example: two quick bound changes set the keys a and then b. When the response for a
        // arrives, currentKey is b, so it maps to Observable.never() and never reaches the
        // subscriber. Because observeOn comes before flatMap, this check runs on the main thread.
        currentKey  = Math.random();
        final double key = currentKey;
        // Results are dropped if the sort type or request changed while loading
        ReactiveAPIService.getInstance()
                .fetchNearbyQuestions(type, bounds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Func1<PgList<AbsFeedElt>, Observable<PgList<AbsFeedElt>>>() {
                    @Override
                    public Observable<PgList<AbsFeedElt>> call(PgList<AbsFeedElt> absFeedEltPgList) {
                        if(type != oldType) {
                            return Observable.never();
                        }
                        if(currentKey != key) {
                            return Observable.never();
                        }
                        return Observable.just(absFeedEltPgList);
                    }
                })
                .subscribe(getSubscriber());
    }

    @Override
    public int getVisibleContentItemCount(int count) {
        // Counts one extra row for the header before the superclass adds its own rows.
        return super.getVisibleContentItemCount(count + 1);
    }

    @Override
    public int getContentItemViewType(int position) {
        if(position == 0) {
            return VIEW_TYPE_HEADER;
        }
        // Example: position 3 is the third feed row and reaches the superclass as position 2.
        return super.getContentItemViewType(position - 1);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder) {
            SupportMapFragment map = mapContainer.getMapFragment();
            if(map != null) {
                // Moves the map fragment into the header's placeholder. If the container has no
                // map fragment yet, the header is not set up at all: no listeners and no place
                // lookup.
                fm.beginTransaction().replace(R.id.map_placeholder, map).commitAllowingStateLoss();
                ((HeaderViewHolder)holder).setupHeader(mContext);
            }
        } else {
            super.onBindContentViewHolder(holder, position - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if(viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nearby_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else {
            holder = super.onCreateContentViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Not static, so it reads the adapter's type, bounds and prevBounds and calls switchType.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.btn_2)
        public TextView topButton;

        @Bind(R.id.btn_3)
        public TextView recentButton;

        @Bind(R.id.location_tv)
        public TextView locationText;

        @Bind(R.id.location_progress)
        public ProgressBar progressBar;

        public View mainView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields through the matching ViewBinder.
            ButterKnife.bind(this, itemView);
            mainView = itemView;
        }

        /**
         * Disables the button for the active sort order and enables the other.
         */
        public void refreshSortButtons() {
            recentButton.setEnabled(type != AdapterType.TYPE_NEARBY_RECENT);
            topButton.setEnabled(type != AdapterType.TYPE_NEARBY_TOP);
        }

        public void setupHeader(Context context) {

            refreshSortButtons();
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // switchType clears the list and fetches again, then the buttons are updated
                    // to the new type.
                    switchType(AdapterType.TYPE_NEARBY_TOP);
                    refreshSortButtons();
                }
            });
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    switchType(AdapterType.TYPE_NEARBY_RECENT);
                    refreshSortButtons();
                }
            });
            // Tapping the header or the place text asks the listener to set the location.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSetLocationClicked();
                }
            });

            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSetLocationClicked();
                }
            });

            Observable<LatLng> pointObs;
            if(bounds != null) {
                pointObs = Observable.just(bounds.getCenter());
            } else {
                pointObs = LocUtilities.getLatLng();
            }
            // Bounds are compared by reference. The name is looked up again only when the bounds
            // object changed since the last lookup, or when no text is shown yet, so rebinding
            // with the same bounds keeps the old name.
            if(bounds != prevBounds || locationText.getText().toString().isEmpty()) {
                prevBounds = bounds;
                locationText.setVisibility(View.INVISIBLE);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                progressBar.setVisibility(View.VISIBLE);
                pointObs
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<LatLng>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // If no point can be found, only the spinner is hidden and the
                                // place text stays invisible.
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(LatLng latLng) {
                                // Reverse-geocodes the point on a new thread and shows the result
                                // on the main thread.
                                LocUtilities.updateLocality(context, latLng.latitude, latLng.longitude)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Address>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Only LocationNotFoundException is handled, by
                                                // showing and saving the generic "nearby" string.
                                                // Other errors leave the spinner showing.
                                                if(e instanceof LocationNotFoundException) {
                                                    progressBar.setVisibility(View.GONE);
                                                    locationText.setVisibility(View.VISIBLE);
                                                    String near = context.getResources().getString(R.string.nearby);
                                                    PrefManager.getInstance().setPref("LAST_LOCATION_STRING", near);
                                                    locationText.setText(near);
                                                }
                                            }

                                            @Override
                                            public void onNext(Address address) {
                                                progressBar.setVisibility(View.GONE);
                                                locationText.setVisibility(View.VISIBLE);
                                                if(address != null) {
                                                    String locality = address.getLocality();
                                                    String region = address.getAdminArea();
                                                    // Fallbacks: admin area, else country code for the
                                                    // region, and the region when there is no locality.
                                                    // Example: empty locality, null admin area and
                                                    // country code "US" give "US".
                                                    if(region == null || region.isEmpty()) {
                                                        region = address.getCountryCode();
                                                    }
                                                    if(locality == null || locality.isEmpty()) {
                                                        locality = region;
                                                    }
                                                    PrefManager.getInstance().setPref("LAST_LOCATION_STRING", locality);
                                                    locationText.setText(locality);
                                                }
                                            }
                                        });
                            }
                        });
            }

        }
    }

    /**
     * The two sort orders sent to fetchNearbyQuestions.
     */
    public enum AdapterType {
        TYPE_NEARBY_RECENT, TYPE_NEARBY_TOP
    }

    /**
     * Called when the header or its place text is tapped.
     */
    public interface SetLocationListener {
        void onSetLocationClicked();
    }

}
