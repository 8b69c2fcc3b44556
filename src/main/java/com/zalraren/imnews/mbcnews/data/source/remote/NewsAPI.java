/*
 * Retrofit interface: each method is a GET whose address comes whole from the @Url argument, and
 * an absolute URL replaces the base URL. Each returns a Call that the caller still has to enqueue
 * or execute. requestAppConfig yields the raw ResponseBody, and the rest yield the body converted
 * into a model class.
 */
package com.zalraren.imnews.mbcnews.data.source.remote;

import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.model.DetailUrl;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.data.model.Version;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * News server requests; each takes the full address, as the config hands them out.
 */
public interface NewsAPI {

    @GET
    Call<ResponseBody> requestAppConfig(@Url String url);

    @GET
    Call<Alarm> requestAlarms(@Url String url);

    @GET
    Call<CurationMenu> requestCurations(@Url String url);

    @GET
    Call<FlashNews> requestFlashNews(@Url String url);

    /**
     * The front banner and the text notice share the Notice model.
     */
    @GET
    Call<Notice> requestFrontBanner(@Url String url);

    @GET
    Call<Onair> requestOnairStatus(@Url String url);

    @GET
    Call<Version> requestVersion(@Url String url);

    @GET
    Call<DetailUrl> requestDetailUrl(@Url String url);

    @GET
    Call<Notice> requestTextNotice(@Url String url);
}
