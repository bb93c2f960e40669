/*
 * Hands the HttpService given at construction to a client bound to the service, which gets it
 * through getService.
 */
package jp.co.jalmevik.android.app.net;

import android.os.Binder;

/**
 * バインダー
 */
public class ServiceBinder extends Binder {
    final HttpService service;

    public ServiceBinder(HttpService service) {
        this.service = service;
    }

    /**
     * サービスクラスの受け渡し
     *
     * @return HttpService
     */
    public HttpService getService() {
        return service;
    }
}
