/*
 * Keeps a static shared instance carrying a default ApiCallback and an unset Api handler.
 */
package app.support;

import app.api.Api;
import app.api.ApiCallback;

public class AppHolder {

    public static AppHolder instance = new AppHolder();

    public ApiCallback defaultCallback = new ApiCallback() {
    };
    public Api handler;

}
