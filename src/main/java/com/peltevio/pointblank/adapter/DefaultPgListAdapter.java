/*
 * Supplies the page-fetching step for paginated list adapters. Each fetch builds a manager for the
 * given url and the wrapper class passed to the constructor.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;

import com.peltevio.pointblank.network.WrappedPageAPIService;

import rx.android.schedulers.AndroidSchedulers;

public abstract class DefaultPgListAdapter<T> extends PgListAdapter<T> {

    protected Class<? extends WrappedPageAPIService.WrappedPgList> mPgWrapper;

    public DefaultPgListAdapter(Context context, Class pgWrapper) {
        super(context);
        mPgWrapper = pgWrapper;
    }

    @Override
    protected void fetchPage(String url) {
        WrappedPageAPIService.WrappedPageApiManager<T> m = WrappedPageAPIService.getInstance().createWrappedPageApiManager(url, mPgWrapper);

        // Results are observed on the Android main thread, so the base adapter's subscriber can
        // update views directly.
        m.getPage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscriber());
    }

}
