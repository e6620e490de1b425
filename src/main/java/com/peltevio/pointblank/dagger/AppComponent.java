/*
 * Lists the objects an application-wide graph hands out: the Application, the managers such as
 * KiwiAPIManager and PostManager, the cookie jar, and the API and analytics services. Callers
 * obtain these through the getters instead of constructing them.
 */
package com.peltevio.pointblank.dagger;

import android.app.Application;

import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.SuggestedMediaManager;
import com.peltevio.pointblank.manager.TopicManager;
import com.peltevio.pointblank.network.BackendAPIService;
import com.peltevio.pointblank.network.DynamicAPIService;
import com.peltevio.pointblank.network.PagingAPIService;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.network.WrappedPageAPIService;
import com.peltevio.pointblank.service.AnalyticsService;

public interface AppComponent {

    /**
     * Same type that AppModule.getApplication returns.
     */
    Application getApplication();

    KiwiAPIManager getKiwiApiManager();

    PostManager getPostManager();

    TopicManager getTopicManager();

    OnboardingManager getOnboardingManager();

    /**
     * Same concrete jar type that ApiModule.getCookieJar returns and getOkHttp3Client takes.
     */
    KiwiPersistentCookieJar getCookieJar();

    SuggestedMediaManager getSuggestedMediaManager();

    /**
     * AnalyticsModule.provideAnalyticsManager returns this type.
     */
    AnalyticsManager getAnalyticsManager();

    //services
    DynamicAPIService getDynamicAPIService();
    WrappedPageAPIService getWrappedPageAPIService();
    PagingAPIService getPagingAPIService();
    ReactiveAPIService getReactiveApiService();
    BackendAPIService getBackendApiService();
    /**
     * AnalyticsModule.provideAnalyticsService returns this type.
     */
    AnalyticsService getAnalyticsService();

}
