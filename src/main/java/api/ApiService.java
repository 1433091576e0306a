/*
 * Declares the Retrofit calls to the backend. One reads a setting by key, one saves a store
 * owner's push token, and one uploads an item image. Each call yields an untyped body.
 */
package api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {
    @GET("api/get-setting/{key}")
    Call<Object> getSetting(@Path("key") String key);

    @FormUrlEncoded
    @POST("api/store-owner/save-push-token")
    Call<Object> savePushToken(@Field("token") String authToken, @Field("push_token") String pushToken);

    /**
     * Multipart, so the image can travel as a file part beside the text parts.
     */
    @Multipart
    @POST("api/store-owner/update-item-image")
    Call<Object> updateItemImage(@Part("token") RequestBody authToken, @Part("item_id") RequestBody itemId,
                                 @Part MultipartBody.Part image);
}
