package app.support;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Will retry the API call 3 times if it was unsuccessful as a default behavior
 */
public abstract class RetryingCallback<T> implements Callback<T> {

    public int retryCount = 0;

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Post-increment allows retries while the count is 0, 1 and 2. After three retries,
        // failures are ignored.
        if (retryCount++ < 3) {

            Log.d("a","Retrying... (" + retryCount +  " out of " + 3 + ")");
            // Call the API again
            call.clone().enqueue(this);
        }
    }
}
