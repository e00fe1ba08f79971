/*
 * Receives a parsed reply; shown services pass JSONObject or ResponseData.
 */
package module.service;

public interface RequestCallBack<T> {
    public void onSuccess(T response);
}
