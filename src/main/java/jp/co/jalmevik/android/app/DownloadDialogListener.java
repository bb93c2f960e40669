/*
 * Shows download progress in a horizontal dialog on a MainActivity. onStart reveals the
 * progress_web view, stores the file total and opens the dialog; onProgress turns file counts into
 * a percentage; onError, onCanceled and onFinish each hand the dialog to activity.dismissProgress.
 * onStart must run first, since the other callbacks use the dialog and the total it sets.
 */
package jp.co.jalmevik.android.app;

import android.app.ProgressDialog;
import android.view.View;

import jp.co.jalmevik.android.app.net.DownloadListener;
import jp.co.jalmevik.android.app.net.DownloadProgress;
import jp.co.jalmevik.android.security.Logger;

class DownloadDialogListener
    implements DownloadListener
{
    final MainActivity activity;
    private ProgressDialog progressDialog;
    /**
     * File count from onStart, used as the percentage divisor.
     */
    private long totalFiles;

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
        // AppHandler's HideLoadingTask hides this view again; this class never does.
        activity.findViewById(R.id.progress_web).setVisibility(View.VISIBLE);

        totalFiles = downloadProgress.count;

        // Each onStart builds a new dialog, replacing any earlier one in the field.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.download_title));
        progressDialog.setMessage(activity.getString(R.string.download_message));
        progressDialog.setIndeterminate(false);
        // Scaled 0 to 100.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(0);
        // Not cancelable, so the dialog closes only through onError, onCanceled or onFinish.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onCanceled()
    {
        Logger.error(this, "downLoad onCanceled");
        activity.dismissProgress(progressDialog);
    }

    /**
     * A total of zero makes this long division throw ArithmeticException.
     */
    @Override
    public void onProgress(DownloadProgress downloadProgress)
    {
        // Multiplies before dividing so the integer math keeps precision, e.g. 3 of 12 files
        // gives 25.
        progressDialog.setProgress((int)((downloadProgress.count * 100) / totalFiles));
    }

    @Override
    public void onFinish(DownloadProgress downloadProgress)
    {
        Logger.verbose(this, "downLoad onComplete");
        activity.dismissProgress(progressDialog);
    }

}
