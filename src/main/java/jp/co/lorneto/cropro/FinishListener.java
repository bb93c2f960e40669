/*
 * Single-method completion callback with no arguments and no return value.
 */
package jp.co.lorneto.cropro;

/**
 * 完了通知用のリスナー
 */
public interface FinishListener {
    void onFinished();
}
