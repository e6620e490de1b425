/*
 * Provides a base screen for searching media in a two-column grid and returning the chosen item to
 * the caller. onCreate inflates the layout, binds the views and wires an empty result list into
 * SearchAdapter, a grid layout manager and a scroll listener. Subclasses supply query handling,
 * paging and the media source through the abstract hooks. A tap travels from MediaViewHolder to
 * SearchAdapter to the activity's listener, which packs the item's URIs and type into a result
 * Intent and finishes.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.media.SearchData;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaSearchActivity extends AbstractPointBlankActivity {
    /**
     * These are the extra names of the result Intent built when an item is tapped, and the caller
     * reads the result with them.
     */
    public static final String MEDIA_SOURCE_URI = "MEDIA_SOURCE_URI";
    public static final String DEFAULT_URI = "DEFAULT_URI";
    public static final String THUMBNAIL_URI = "THUMBNAIL_URI";
    public static final String MEDIA_TYPE = "MEDIA_TYPE";
                
    /**
     * This is the paging token for the next page. When it is null or equals "0", the scroll
     * listener requests nothing more.
     */
    protected String nextSearchPosition;
    protected List<SearchData> searchResults;
    protected SearchAdapter searchAdapter;
    protected SearchView searchView;
    /**
     * Filled from the search_colors integer array resource in onCreate.
     */
    int[] searchColors;
    /**
     * Starts true, so the scroll listener requests no further page until this is set to false.
     */
    boolean loading = true;
    protected GridLayoutManager searchLayoutManager;

    @Bind(R.id.media_search_container) FrameLayout searchContainter;
    @Bind(R.id.loadingView) FrameLayout loadingView;
    @Bind(R.id.recyclerView) RecyclerView searchResultView;
    @Bind(R.id.emptyView) View emptyView;
    @Bind(R.id.empty_state_icon) ImageView emptyViewIcon;

    private static final int SEARCH_RESULT_COLUMN_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riffsy_search);
        ButterKnife.bind(this);

        searchColors = getResources().getIntArray(R.array.search_colors);

        // The same list object is handed to the adapter, so changes to searchResults appear in the
        // grid once the adapter is notified.
        searchResults = new ArrayList<>();
        searchAdapter = new SearchAdapter(this, searchResults);
        searchAdapter.setOnItemClickListener(searchAdapterOnItemClickListener);

        searchLayoutManager = new GridLayoutManager(this, SEARCH_RESULT_COLUMN_COUNT);
        searchResultView.setLayoutManager(searchLayoutManager);
        searchResultView.setAdapter(searchAdapter);
        searchResultView.addOnScrollListener(searchResultViewOnScrollListener);
        // The loading view is visible from the start, before any query has run.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_riffsy_search, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // The menu's action view must be a support SearchView or this cast throws. searchView
        // stays null until the options menu has been created.
        searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchView.setOnQueryTextListener(searchViewOnQueryTextListener);

        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_gifs));

        return true;
    }
    
    @Override
    void displayErrorSnackBar(@NonNull String errorMessage) {
        // Error snackbars are anchored to the root container view.
        Utilities.showErrorSnackbar(this, searchContainter, errorMessage);
    }

    private SearchAdapter.OnItemClickListener searchAdapterOnItemClickListener =
            new SearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, SearchData searchData) {
                    // The subclass hook runs first, then the keyboard is hidden, then the result
                    // Intent is built.
                    MediaSearchActivity.this.onSearchItemClicked(position, searchData);
                    Utilities.hideKeyboard(MediaSearchActivity.this);
                    Intent data = new Intent();
                    // The default URI goes both into the Intent data and into an extra. The media
                    // type is sent as its enum ordinal, so the reader must map it back with the
                    // same enum order.
                    data.setData(searchData.defaultUri);
                    data.putExtra(DEFAULT_URI, searchData.defaultUri);
                    data.putExtra(THUMBNAIL_URI, searchData.thumbnailUri);
                    data.putExtra(MEDIA_TYPE, searchData.mediaType.ordinal());
                    data.putExtra(MEDIA_SOURCE_URI, getCurrentMediaSource());

                    // After finish, this Intent is delivered to the activity that started this one
                    // for a result.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            };

    private RecyclerView.OnScrollListener searchResultViewOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A further page is requested only when all of these hold: a token exists and
                    // is not "0", the list is nonempty, no load is in progress, and the user is
                    // scrolling down (dy > 0).
                    if (nextSearchPosition != null &&
                            !nextSearchPosition.equals("0") &&
                            searchAdapter.getItemCount() > 0 &&
                            !loading && dy > 0) {
                        int visibleItemCount = searchLayoutManager.getChildCount();
                        int totalItemCount = searchLayoutManager.getItemCount();
                        int pastVisiblesItems = searchLayoutManager
                                .findFirstVisibleItemPosition();

                        // Example: with 20 items, first visible position 14 and 6 laid-out
                        // children, 14 + 6 = 20 reaches the total, so the end counts as reached.
                        // This can fire on several consecutive scroll events until loading is set
                        // to true.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            onScrolledToEnd();
                        }
                    }
                }
            };
    
    private SearchView.OnQueryTextListener searchViewOnQueryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The hook's return value goes straight back to SearchView, where true means
                    // the listener handled the event.
                    return onQuerySubmit(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return MediaSearchActivity.this.onQueryChange(newText);
                }
            };

    /**
     * Subclass hooks cover five events: query text changes, query submits, an item tap just before
     * the result is returned, reaching the end of the grid, and the media source placed in the
     * result.
     */
    protected abstract boolean onQueryChange(String newText);

    protected abstract boolean onQuerySubmit(String query);

    protected abstract void onSearchItemClicked(int position, SearchData searchData);

    protected abstract void onScrolledToEnd();

    protected abstract AskQuestionParcelableModel.MediaSource getCurrentMediaSource();

    /**
     * Holds one grid cell and reports clicks on its image, as an adapter position, to an optional
     * listener that the adapter sets.
     */
    static final class MediaViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.draweeView) SimpleDraweeView draweeView;
        @Nullable
        private OnClickListener onClickListener;

        public MediaViewHolder(View itemView) {
            super(itemView);
        }
        
        public void bind(SearchData searchData) {
            // Views are bound on every bind call rather than in the constructor, so draweeView is
            // looked up again each time the holder is reused.
            ButterKnife.bind(this, itemView);
            
            // A new hierarchy is built on each bind, using the item's scale type, a solid
            // placeholder in the item's colour and a 300 ms fade-in.
            GenericDraweeHierarchy hierarchy =
                    GenericDraweeHierarchyBuilder.newInstance(itemView.getResources())
                            .setFadeDuration(300)
                            .setActualImageScaleType(searchData.scaleType)
                            .setPlaceholderImage(new ColorDrawable(searchData.placeHolderColor))
                            .build();

            // Asks the pipeline to resize the thumbnail toward 512 by 512 and to render it
            // progressively while it loads.
            ImageRequest request =
                    ImageRequestBuilder.newBuilderWithSource(searchData.thumbnailUri)
                            .setResizeOptions(new ResizeOptions(512, 512))
                            .setProgressiveRenderingEnabled(true)
                            .build();

            // Animated images start playing by themselves once loaded.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();

            draweeView.setHierarchy(hierarchy);
            draweeView.setController(controller);
        }

        public void setOnClickListener(@Nullable OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @OnClick(R.id.draweeView)
        void draweeViewOnClick(View view) {
            if (onClickListener != null) {
                // getAdapterPosition can be NO_POSITION while the item is being removed or
                // changed. The adapter's listener checks for that value.
                onClickListener.onClick(getAdapterPosition());
            }
        }

        interface OnClickListener {
            void onClick(int position);
        }
    }

    /**
     * Adapts the shared SearchData list to grid cells and turns a holder's position click into an
     * item callback that carries that item's data.
     */
    public static final class SearchAdapter extends RecyclerView.Adapter<MediaViewHolder> {
        @NonNull private List<SearchData> dataList;
        private LayoutInflater layoutInflater;
        @Nullable
        private OnItemClickListener onItemClickListener;

        public SearchAdapter(@NonNull Context context,
                             @NonNull List<SearchData> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        /**
         * One listener instance is shared by every holder and looks up the item by the position it
         * receives.
         */
        private MediaViewHolder.OnClickListener mediaOnClickListener =
                new MediaViewHolder.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        // NO_POSITION is skipped, so dataList.get is never called with -1.
                        if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, dataList.get(position));
                        }
                    }
                };

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = layoutInflater.inflate(R.layout.item_riffsy_search, parent, false);
            return new MediaViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Reassigned on every bind, so a recycled holder always reports to this adapter's
            // listener.
            holder.setOnClickListener(mediaOnClickListener);
            holder.bind(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public interface OnItemClickListener {
            void onItemClick(int position, SearchData searchData);
        }
    }
}
