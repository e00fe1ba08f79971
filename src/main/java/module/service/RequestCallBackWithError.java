/*
 * Adds a failure hook next to onSuccess, for callers needing both.
 */
package module.service;

public interface RequestCallBackWithError extends RequestCallBack {
    public void onError();
}
