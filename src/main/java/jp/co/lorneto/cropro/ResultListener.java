/*
 * Callback receiving an integer result code and a URL string.
 */
package jp.co.lorneto.cropro;

/**
 * コールバックリスナー
 */
public interface ResultListener {
    void onResult(int result, String url);
}
