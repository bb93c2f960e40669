package jp.co.jalmevik.android.app;

import android.app.ProgressDialog;

import jp.co.jalmevik.android.app.net.DownloadListener;
import jp.co.jalmevik.android.app.net.DownloadProgress;
import jp.co.jalmevik.android.security.Logger;

/**
 * onStart must come before onProgress, because it creates the dialog and records the total that
 * percentages divide by.
 */
class DownloadDialogListener
    implements DownloadListener
{
    final MainActivity activity;
    private ProgressDialog progressDialog;
    private long totalBytes;

    DownloadDialogListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onError()
    {
        Logger.error(this, "downLoad onError");
        activity.dismissProgress(progressDialog);
    }

    @Override
    public void onStart(DownloadProgress downloadProgress)
    {
        Logger.verbose(this, "downLoad onStart");
        activity.findViewById(R.id.progress_web).setVisibility(0);

        totalBytes = downloadProgress.count;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.download_title));
        progressDialog.setMessage(activity.getString(R.string.download_message));
        progressDialog.setIndeterminate(false);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, scaled 0 to 100.
        progressDialog.setProgressStyle(1);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(0);
        // Not cancelable, so the dialog closes only through onError, onComplete or onFinish.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onComplete()
    {
        Logger.error(this, "downLoad onCanceled");
        activity.dismissProgress(progressDialog);
    }

    @Override
    public void onProgress(DownloadProgress downloadProgress)
    {
        // Multiplies before dividing so the integer math keeps precision, e.g. 512 of 2048 bytes
        // gives 25.
        progressDialog.setProgress((int)((downloadProgress.count * 100) / totalBytes));
    }

    @Override
    public void onFinish(DownloadProgress downloadProgress)
    {
        Logger.verbose(this, "downLoad onComplete");
        activity.dismissProgress(progressDialog);
    }

}
