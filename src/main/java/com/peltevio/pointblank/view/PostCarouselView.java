/*
 * Shows a carousel feed element as a header row plus a horizontal list of post and status cards,
 * ending in a "see more" card. init inflates the layout, binds the views and attaches the inner
 * adapter, which holds the current CarouselFeedElt. setData fills the header, wires its click to
 * the first header link and passes the element to the adapter. The adapter treats the position
 * equal to the post count as the see-more card, whose click opens that same header link.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.CarouselFeedElt;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.paging.Cursor;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.LinkUtils;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.viewholder.VHPostLegacy;
import com.peltevio.pointblank.view.viewholder.VHStatusLegacy;

import rx.Subscriber;

public class PostCarouselView extends FrameLayout implements CarouselView {

    /**
     * These are the item view types of the inner adapter; the see-more card is the single item
     * after the posts.
     */
    private static int VIEW_TYPE_SEE_MORE = 0;
    private static int VIEW_TYPE_POST = 1;
    private static int VIEW_TYPE_STATUS = 2;
    int viewWidth;

    @Bind(R.id.horizontalRecyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.carouselHeader_tv)
    TextView carouselHeaderTV;
    @Bind(R.id.header_container)
    View header;

    private CarouselFeedPagerAdapter adapter;

    public PostCarouselView(Context context) {
        super(context);
        init(context);

    }

    public PostCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.post_carousel_view, this);
        ButterKnife.bind(this);
        // Every card type uses this width: the screen width less the configured padding, converted
        // from dp to pixels.
        viewWidth = Utilities.getScreenWidth() - Utilities.dpToPx(getResources().getInteger(R.integer.post_carousel_padding));
        if (adapter == null) {
            adapter = new CarouselFeedPagerAdapter(context);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setData(final CarouselFeedElt elt) {
        carouselHeaderTV.setText(elt.getHeader().getText());
        // Both the header icon and the header click use the first header link, so the element must
        // carry at least one link.
        carouselHeaderTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(LinkUtils.getLinkIcon(elt.getHeader().getLinks().get(0).getLink())), null, null, null);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL ,"Carousel Header Clicked " + LinkUtils.getType(elt.getHeader().getLinks().get(0).getLink()) );
                Intent it = LinkUtils.parseLink(getContext(), elt.getHeader().getLinks().get(0).getLink(), LinkUtils.SourceType.CAROUSEL_HEADER);
                // When parseLink returns no intent, the click does nothing.
                if (it != null)
                    getContext().startActivity(it);
            }
        });

        // The scroll position is reset before the new data arrives, so a reused view starts at the
        // first card.
        recyclerView.scrollToPosition(0);
        adapter.setData(elt);
    }

    private class CarouselFeedPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Cursor mPagingCursor;
        private CarouselFeedElt carouselData;
        private Context mContext;

        public CarouselFeedPagerAdapter(Context context) { this.mContext = context; }

        @Override
        public int getItemViewType(int position) {
            // For example, with four posts, positions 0 to 3 are cards and position 4 is see-more.
            // With no data, the only item is see-more.
            if (carouselData == null || position == carouselData.getData().getData().size()) {
                return VIEW_TYPE_SEE_MORE;
            } else {
                IPost post;
                // Null entries count as posts; onBindViewHolder then leaves that card unbound.
                if (carouselData.getData().getData().get(position) == null) {
                    return VIEW_TYPE_POST;
                }
                // Every non-null entry is cast to PostFeedElt, and its post decides between a
                // status card and a post card.
                post = ((PostFeedElt) carouselData.getData().getData().get(position)).getPost();
                return post.isStatus() ? VIEW_TYPE_STATUS : VIEW_TYPE_POST;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The holder stays null for a view type not handled here.
            RecyclerView.ViewHolder holder = null;

            if (viewType == VIEW_TYPE_POST) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_carousel_post, parent, false);
                v.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new VHPostLegacy(v);

            } else if (viewType == VIEW_TYPE_STATUS) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_carousel_status, parent, false);
                v.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new VHStatusLegacy(v);

            } else if (viewType == VIEW_TYPE_SEE_MORE) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_carousel_load_more, parent, false);
                v.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new VHLoadMore(v);

            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof VHPostLegacy) {
                if ((PostFeedElt) carouselData.getData().getData().get(position) != null) {
                    IPost post = ((PostFeedElt) carouselData.getData().getData().get(position)).getPost();
                    VHPostLegacy vh = (VHPostLegacy) holder;
                    vh.setupView(mContext, post, position, null, FeedType.CAROUSEL, carouselData.getID());
                    AnalyticsMap.sendPostSeen(post, null, null);
                }

            } else if (holder instanceof VHStatusLegacy) {
                IPost post = ((PostFeedElt) carouselData.getData().getData().get(position)).getPost();
                VHStatusLegacy vh = (VHStatusLegacy) holder;
                vh.setupView(mContext, post, position, null, FeedType.CAROUSEL, carouselData.getID());
                AnalyticsMap.sendPostSeen(post, null, null);

            } else if (holder instanceof VHLoadMore) {
                // With no data yet, the card stays unbound until setData rebinds it.
                if (carouselData == null) {
                    return;
                }
                // This event is sent on each bind, which can repeat as the card scrolls back into
                // view.
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "See More Seen");
                VHLoadMore vh =  ((VHLoadMore) holder);
                vh.seeMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // carouselData is read at tap time, so the click follows the latest data.
                        Intent it = LinkUtils.parseLink(getContext(), carouselData.getHeader().getLinks().get(0).getLink(), LinkUtils.SourceType.CAROUSEL_HEADER);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "See More Clicked");
                        if (it != null)
                            getContext().startActivity(it);
                    }
                });
                vh.icon.setImageResource(LinkUtils.getSeeMoreIcon(carouselData.getHeader().getLinks().get(0).getLink()));
            }
        }

        @Override
        public int getItemCount() {
            // The count is the number of posts plus one for see-more. If the element, its paged
            // list or its data is null, the count is 1.
            return (carouselData != null && carouselData.getData() != null && carouselData.getData().getData() != null ? carouselData.getData().getData().size(): 0) + 1;
        }

        public Subscriber<PgList<AbsFeedElt>> getSubscriber() {
            return new Subscriber<PgList<AbsFeedElt>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(PgList<AbsFeedElt> absFeedEltPgList) {
                    // Null or empty pages are ignored. Otherwise the first element, cast to
                    // CarouselFeedElt, replaces the carousel and its cursor. Errors and completion
                    // do nothing.
                    if (absFeedEltPgList.getData() == null || absFeedEltPgList.getData().isEmpty()) return;

                    carouselData = (CarouselFeedElt) absFeedEltPgList.getData().get(0);
                    mPagingCursor = carouselData.getData().getCursor();
                    notifyDataSetChanged();
                }
            };
        }

        public void setData(CarouselFeedElt carouselFeedElt) {
            // A null element leaves the current data in place.
            if (carouselFeedElt != null) {
                this.carouselData = carouselFeedElt;
                this.mPagingCursor = carouselData.getData().getCursor();
                notifyDataSetChanged();
            }
        }

        /**
         * Holds the see-more card's button and icon, each looked up once per inflated row.
         */
        class VHLoadMore extends RecyclerView.ViewHolder {

            public View itemView;
            public FrameLayout seeMoreBtn;
            public ImageView icon;

            public VHLoadMore(View itemView) {
                super(itemView);
                this.itemView = itemView;

                seeMoreBtn = (FrameLayout) itemView.findViewById(R.id.seemore_btn);
                icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            }
        }
    }


}
