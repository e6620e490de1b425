package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.media.SuggestedMediaRequest;
import com.peltevio.pointblank.model.v2.MediaPgList;
import com.peltevio.pointblank.network.ReactiveAPIService;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * Fetches media suggested for a query through the API service.
 */
@Singleton
public class SuggestedMediaManager {

    @Inject
    public SuggestedMediaManager() {
    }

    /**
     * The service is looked up on each call, since this manager is built before it in the app
     * component.
     */
    public Observable<MediaPgList<MediaV2>> getSuggestedMediaFor(SuggestedMediaRequest request) {
        return ReactiveAPIService.getInstance().getSuggestedMediaItems(request);
    }
}
