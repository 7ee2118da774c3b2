/*
 * Declares the Retrofit endpoints of the backend's single api.php script, where the fixed mod and
 * ac query values pick the action and any @Query or @QueryMap arguments are appended after them.
 * Each method returns an RxJava Observable of a BaseModel wrapping the typed payload, and the
 * request is made only when that Observable is subscribed. Paths are relative, so they resolve
 * against whatever base URL the Retrofit instance is built with.
 */
package com.ixdatia.datasdk.service;

import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.ConfigModel;
import com.ixdatia.datasdk.model.HomeModel;
import com.ixdatia.datasdk.model.NewRenewModel;
import com.ixdatia.datasdk.model.ProductModel;
import com.ixdatia.datasdk.model.ReadyVideoModel;
import com.ixdatia.datasdk.model.TabModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.UserModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.model.VipkfModel;
import com.ixdatia.datasdk.model.WXSignatureModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 描述：基础模块Api
 */
public interface BasicService {
    /**
     * Shared prefix for every path; the trailing question mark lets each annotation add its mod
     * and ac pairs as the start of the query string.
     */
    String mVersion = "api.php?";

    /**
     * Takes no arguments, so the request carries only the fixed mod and ac values.
     */
    @GET(mVersion + "mod=baba&ac=start")
    Observable<BaseModel<ConfigModel>> start();

    /**
     * 首页推荐接口
     */
    @GET(mVersion + "mod=baba&ac=index")
    Observable<BaseModel<HomeModel>> getHomeData(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=tab_list")
    Observable<BaseModel<ArrayList<TabModel>>> getTabList(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=relate_video")
    Observable<BaseModel<ArrayList<VideoModel>>> getRelateVideo(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=video_click")
    Observable<BaseModel<Object>> videoClick(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=video_play")
    Observable<BaseModel<Object>> videoPlay(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=daren_list")
    Observable<BaseModel<ArrayList<UserModel>>> getDarenList(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=get_child")
    Observable<BaseModel<ReadyVideoModel>> getChildList(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=fav_list")
    Observable<BaseModel<ArrayList<VideoModel>>> getCollectList(@QueryMap Map<String, Object> params);

    /**
     * The single argument is sent as the query key new; Retrofit leaves the parameter out when it
     * is null.
     */
    @GET(mVersion + "mod=baba&ac=get_product_list")
    Observable<BaseModel<VipkfModel>> getProductList(@Query("new") String newStr);

    @GET(mVersion + "mod=baba&ac=fav")
    Observable<BaseModel<Object>> toCollect(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=unfav")
    Observable<BaseModel<Object>> toUnCollect(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=login")
    Observable<BaseModel<UserInfo>> login(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=get_order_product")
    Observable<BaseModel<ArrayList<VideoModel>>> getMyOrderList(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=pay")
    Observable<BaseModel<ProductModel>> getPayOrder(@QueryMap Map<String, Object> params);

    /**
     * Same parameters and payload type as getPayOrder, but routed to mod=test instead of mod=baba.
     */
    @GET(mVersion + "mod=test&ac=pay")
    Observable<BaseModel<ProductModel>> getTestPayOrder(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=loginout")
    Observable<BaseModel<Object>> loginout(@QueryMap Map<String, Object> params);

    /**
     * A POST whose code and uid travel in the query string; no request body is declared.
     */
    @POST(mVersion + "mod=redeem_code&ac=save")
    Observable<BaseModel<Object>> saveRedeem(@Query("code") String code, @Query("uid") String uid);

    @GET(mVersion + "mod=baba&ac=get_resource_url")
    Observable<BaseModel<VideoModel>> getResourceUrl(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=get_signature")
    Observable<BaseModel<WXSignatureModel>> getSignature();

    @GET(mVersion + "mod=baba&ac=is_renew")
    Observable<BaseModel<NewRenewModel>> isRenew();

    /**
     * Binds by explicit fields; each maps to a query key of the same name, and a null one is
     * omitted rather than sent.
     */
    @GET(mVersion + "mod=baba&ac=bind_user")
    Observable<BaseModel<UserInfo>> bindUser(@Query("openid") String openid,
                                             @Query("unionid") String unionid,
                                             @Query("name") String name,
                                             @Query("avatar") String avatar);

    /**
     * The payload is a bare string rather than a model, and the action lives under mod=leiniao.
     */
    @GET(mVersion + "mod=leiniao&ac=getQrcode")
    Observable<BaseModel<String>> getQrcode(@Query("product_id") String product_id);

    @GET(mVersion + "mod=baba&ac=video_info")
    Observable<BaseModel<VideoModel>> getVideoInfo(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=space_video")
    Observable<BaseModel<ArrayList<VideoModel>>> getUserSpace(@Query("suid") String suid, @Query("page") String page);

    @GET(mVersion + "mod=baba&ac=search")
    Observable<BaseModel<ArrayList<VideoModel>>> searchVideo(@QueryMap Map<String, Object> params);

    @GET(mVersion + "mod=baba&ac=daren_info")
    Observable<BaseModel<UserModel>> getDarenInfo(@Query("suid") String suid);

    @GET(mVersion + "mod=baba&ac=mp4")
    Observable<BaseModel<VideoModel>> getVideoUrl(@QueryMap Map<String, Object> params);

    /**
     * Overload of bindUser that hits the same action, with the caller choosing the query keys
     * through the map.
     */
    @GET(mVersion + "mod=baba&ac=bind_user")
    Observable<BaseModel<UserInfo>> bindUser(@QueryMap Map<String, Object> params);
}
