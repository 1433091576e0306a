package network;

import android.os.Handler;
import android.os.Looper;

import com.garlevel.lojista.util.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on Constant.API_DOMAIN with the Gson converter; rebuilt when the domain changes.
 * Callbacks run on the main thread.
 */
public class ApiClient {
    public static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(Constant.API_DOMAIN)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.API_DOMAIN)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
