/*
 * Lets AsyncTask subclasses show a progress bar or dialog while their work runs and hide it
 * afterwards, and gives them a URL field and an exception slot. Callers attach the views with the
 * setters before starting the task. onPreExecute and onPostExecute then toggle those views on the
 * UI thread. exec() runs the task on one cached thread pool that every subclass shares.
 */
package com.oblalio.android.base

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import com.oblalio.android.Utility
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressLint("NewApi")
abstract class BaseAsyncTask<Params, Progress, Result> : AsyncTask<Params, Progress, Result>() {
    protected var mURL: String? = null
    protected var exception: Exception? = null
    protected var mProgressBar: ProgressBar? = null
    protected var mProgressDialog: ProgressDialog? = null

    override fun onPreExecute() {
        super.onPreExecute()
        if (mProgressBar != null)
            mProgressBar!!.visibility = View.VISIBLE
        if (mProgressDialog != null) {
            mProgressDialog!!.setMessage("Loading...")
            mProgressDialog!!.setCanceledOnTouchOutside(false)
            mProgressDialog!!.show()
        }
    }

    /**
     * AsyncTask calls onCancelled instead of this method when the task was cancelled, so the bar
     * and dialog are hidden only after a normal finish.
     */
    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)

        Utility.Log(TAG, "onPostExecute")
        if (mProgressBar != null)
            mProgressBar!!.visibility = View.GONE
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    fun setProgressBar(pb: ProgressBar?) {
        mProgressBar = pb
    }

    fun setProgressDialog(dialog: ProgressDialog) {
        mProgressDialog = dialog
    }

    fun setURL(url: String) {
        mURL = url
        Utility.Log("URL =$url")
    }

    @SuppressLint("NewApi")
    fun exec() {
        // Unlike execute(), which runs tasks one at a time, this lets tasks run in parallel on the
        // shared pool.
        executeOnExecutor(BaseAsyncTask.executor, null)
    }

    companion object {
        var TAG = "BaseAsyncTask"
            private set
        val executor: ExecutorService =
            Executors.newCachedThreadPool()
    }
}
