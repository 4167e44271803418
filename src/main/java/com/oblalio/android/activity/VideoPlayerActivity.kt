/*
 * Plays a single video whose path comes from the intent extra "bundle_web_url", in a VideoView
 * with a media controller attached. restartPlaying sets the path, rewinds to 0 and starts
 * playback; it runs on creation and on each configuration change the activity handles itself. It
 * returns early while playback is running. The base context is wrapped by LocaleHelper before it
 * is attached.
 */
package com.oblalio.android.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.oblalio.android.LocaleHelper
import com.oblalio.android.R

class VideoPlayerActivity : AppCompatActivity() {

    var mVideoView: VideoView? = null
    var mMediaController: MediaController? = null

    /**
     * May be null or empty when the extra is absent; restartPlaying then does nothing.
     */
    var mMP4Path: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videoplayer)
        val v = findViewById<View>(R.id.videoview)
        mVideoView = v as VideoView

        mMP4Path = intent.getStringExtra("bundle_web_url")

        mMediaController = MediaController(this)
        restartPlaying()
    }

    /**
     * Only runs for changes the activity declares it handles. A rotation mid-playback keeps the
     * current position, but a paused or finished video starts again from 0.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        restartPlaying()
    }

    fun restartPlaying() {
        if (mVideoView != null && mVideoView != null && mVideoView!!.isPlaying) {
            return
        }
        // An empty path returns before the controller is attached or playback is started.
        if (!TextUtils.isEmpty(mMP4Path)) {
            mVideoView?.setVideoPath(mMP4Path)
        } else {
            return
        }
        mVideoView?.setMediaController(mMediaController)
        mVideoView?.seekTo(0)
        mVideoView?.requestFocus()
        mVideoView?.start()

    }

    override fun attachBaseContext(base: Context) {
        // Runs before onCreate, so strings and resources resolve in the locale LocaleHelper
        // applies.
        val context = LocaleHelper.setLocale(base)
        super.attachBaseContext(context)
        Log.e("Base", "attachBaseContext")
    }
}
