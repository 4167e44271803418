/*
 * Plays one YouTube video full screen inside a WebView. It reads a link from the intent, builds an
 * HTML page that loads the YouTube IFrame API, and embeds a player in a 16:9 box that fills the
 * screen in either orientation. The page autoplays once the player is ready. Immersive mode is
 * applied whenever the window gains focus. It is applied again two seconds after the system bars
 * are brought back.
 */
package com.oblalio.android.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.oblalio.android.R
import com.oblalio.android.Utility

class YoutubePlayerActivity : AppCompatActivity() {

    var link : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A visibility value of 0 means no hide flags are set, so the bars are showing (for
        // example after the user swipes from an edge); the delay leaves the bars up for 2000 ms
        // before hiding them again.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            if (it == 0) {
                Handler().postDelayed({ hideSystemUI() }, 2000)
            }
        }

        // Status bar colour can only be set from API 21, so older devices keep their default
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.BLACK
        }

        setContentView(R.layout.youtube_layout)

        // The link can be null when the extra is absent; it is passed as it stands to
        // Utility.getYoutubeVideoId below.
        this.link = intent.getStringExtra("bundle_web_url")
        // The CSS keeps a 16:9 box centred on screen. In landscape the width is 100vh × 16/9 =
        // 177.78vh; in portrait the height is 100vw × 9/16 = 56.25vw. The player is first sized to
        // the container's pixel size, and window.onresize resizes it after rotation. The video id
        // is placed directly inside a JavaScript string literal.
        val html = """
            <!DOCTYPE html>
            <html>

            <head>
                <style>
                    body {
                        margin: 0;
                        width: 100%;
                        height: 100%;
                        background-color: black;
                    }

                    html {
                        width: 100%;
                        height: 100%;
                    }

                    @media (orientation: landscape) {
                        .embed-container {
                            height: 100%;
                            width: 177.777777778vh;
                            position: absolute;
                            left: 50%;
                            transform: translateX(-50%);
                        }
                    }

                    @media (orientation: portrait) {
                        .embed-container {
                            width: 100%;
                            height: 56.25vw;
                            position: absolute;
                            top: 50%;
                            transform: translateY(-50%);
                        }
                    }
                </style>
            </head>

            <body>
                <div class="embed-container">
                    <div id="player"></div>
                </div>
                <script>
                    var tag = document.createElement('script');
                    tag.src = "https://www.youtube.com/iframe_api";
                    var firstScriptTag = document.getElementsByTagName('script')[0];
                    firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);
                    var player;
                    var container = document.getElementsByClassName("embed-container")[0];
                    function onYouTubeIframeAPIReady() {
                        player = new YT.Player('player', {
                            playerVars: { 'playsinline': 1, 'rel': 0, 'fs': 0 },
                            height: container.offsetHeight,
                            width: container.offsetWidth,
                            videoId: '${Utility.getYoutubeVideoId(this.link)}',
                            events: {
                                'onReady': onPlayerReady,
                            }
                        });
                    }
                    function onPlayerReady(event) {
                        event.target.playVideo();
                    }
                    window.onresize = function () {
                        player.setSize(container.offsetWidth, container.offsetHeight);
                    }
                </script>
            </body>

            </html>
            """


        val myWebView: WebView = findViewById(R.id.webView)
        // JavaScript is required, because the player is created entirely by the page script and
        // the remote IFrame API.
        myWebView.settings.javaScriptEnabled = true // enable javascript
        myWebView.settings.domStorageEnabled = true//DOM storage system within your WebView
        // This setting exists from API 17. Turning it off lets playVideo() in onPlayerReady start
        // playback without a tap.
        if (Build.VERSION.SDK_INT > 16) {
            myWebView.settings.mediaPlaybackRequiresUserGesture = false
        }


        // The page comes from a string with a null base URL, so the player script is fetched from
        // the network at load time.
        myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    /**
     * Hiding on focus gain restores immersive mode when returning from another window or dialog.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUI()
    }

    /**
     * Plain IMMERSIVE (not sticky) means a swipe clears these flags, which fires the visibility
     * listener set in onCreate.
     */
    fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * Keeps only the layout flags, so the bars reappear while content stays laid out beneath them
     * without resizing.
     */
    private fun showSystemUI() {
        window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
}
