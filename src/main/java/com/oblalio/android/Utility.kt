/*
 * Gathers static helpers for the app: it reads screen metrics, OS and package details into
 * Configure, probes the GL maximum texture size, and turns URLs into Intents for store, SMS, dial,
 * mail, video and other links. It also pulls IDs out of YouTube and Google Play links, reformats
 * dates, shows or hides the soft keyboard, picks a string by the current API language and
 * registers a notification channel. initialConfiguration fills Configure, runs the GL probe and
 * stores the device id through PreferenceUtils via getUDID. getUrlIntentAction relies on
 * getYoutubeVideoId, getGooglePlayAppId and isIntentCanHandle. Several helpers catch exceptions
 * and return null, false or nothing instead of throwing.
 */
package com.oblalio.android

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.opengl.EGL14
import android.opengl.GLES10
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

/**
 * 常用Static method library
 *
 */
class Utility {

    /**
     * Every helper lives here, so callers reach them as Utility.name without creating an instance.
     */
    companion object {
        /**
         * Fixed id used by updateNotificationChannel, so repeated calls target the same channel
         * instead of adding new ones.
         */
        const val NOTIFICATION_CHANNEL_ID = "general_notification_channel_id"
        /**
         * main log 訊息。當程式正常運作時所顯示的訊息
         *
         * @param msg
         */
        fun Log(msg: String) {
            // The single-argument forms use Configure.APP_NAME as the tag, which
            // initialConfiguration sets from the app_name resource.
            Log(Configure.APP_NAME, msg)
        }

        fun Log(tag: String, msg: String?) {
        }

        fun Error(msg: String) {
            Error(Configure.APP_NAME, msg)
        }

        fun Error(tag: String, msg: String?) {
        }

        fun Info(tag: String, msg: String?) {
        }

        fun isValideEmailAddress(email: String): Boolean {
            // matches() requires the whole string to fit the platform pattern, so surrounding
            // spaces make the result false.
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * Initial Configure setting
         *
         * @param context
         */


        fun initialConfiguration(context: Context?) {
            // If any step in this block throws, the assignments after it are skipped. The GL probe
            // in the second try still runs.
            try {
                // A null context skips all Configure setup but still reaches the GL probe below.
                if (context != null) {
                    val metrics = DisplayMetrics()
                    val mgr = context
                            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    mgr.defaultDisplay.getMetrics(metrics)

                    Configure.SCREEN_DPI = metrics.densityDpi
                    Configure.SCREEN_WIDTH = metrics.widthPixels
                    Configure.SCREEN_HEIGHT = metrics.heightPixels
                    Configure.SCREEN_DENSITY = metrics.density
                    Configure.SYSTEM_API_LEVEL = Build.VERSION.SDK_INT
                    Configure.SYSTEM_SDK_VERSION = Build.VERSION.RELEASE
                    Configure.SYSTEM_DEVICE_NAME = getDeviceName()

                    Configure.APP_NAME = context.resources.getString(R.string.app_name)
                    Configure.SYSTEM_PACKAGE_NAME = context.packageName
                    // Queries this app's own package; if it throws, APP_VERSION and the UDID step
                    // are left undone.
                    Configure.APP_VERSION = context.packageManager.getPackageInfo(Configure.SYSTEM_PACKAGE_NAME, 0).versionName

                    // getUDID returns the stored id, or ANDROID_ID on first use, and the result is
                    // written back here.
                    PreferenceUtils.setUDID(context, getUDID(context))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // If the failure happened before APP_NAME was set, this tag still holds the
                // earlier Configure value.
                Utility.Error("Utility initial Configuration fail!\n" + e.message)
            }

            try {
                // Runs in its own try so a GL failure cannot undo the Configure values already
                // set.
                initGLMaxSize()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 確認圖片加載最大Bitmap尺寸,原理是用GL 來檢查Device 圖片最大長度, 結果再減 100
         */
        internal fun initGLMaxSize() {
            // Lollipop and later build a temporary EGL context for the query. Older versions query
            // whatever GL context is current.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getGLESTextureLimitEqualAboveLollipop()
            } else {
                getGLESTextureLimitBelowLollipop()
            }
        }

        internal fun getGLESTextureLimitBelowLollipop() {
            val maxSize = IntArray(1)
            // No context is created here, so the result depends on a GL context already being
            // current on the calling thread.
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            // Example: a reported limit of 4096 stores 3996.
            Configure.glMaxSize = maxSize[0] - 100
        }

        internal fun getGLESTextureLimitEqualAboveLollipop() {
            // Builds a short-lived display, surface and context so the query works without any
            // existing GL setup.
            val egl = EGLContext.getEGL() as EGL10
            // Initialise
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            // The array receives the EGL major and minor version.
            egl.eglInitialize(display, version)

            // Requests an RGB colour buffer at level 0 that can back pbuffer surfaces.
            val attributes = intArrayOf(
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            )

            val configs = arrayOfNulls<EGLConfig>(1)
            val configCounts = IntArray(1)
            // Asks for at most one matching config and takes configs[0].
            egl.eglChooseConfig(display, attributes, configs, 1, configCounts)
            val config = configs[0]
            val surfAttr = intArrayOf(
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            )
            // The small pbuffer exists only so the context can be made current.
            val surf = egl.eglCreatePbufferSurface(display, config, surfAttr)

            // Client version 1 asks for a GLES 1.x context, matching the GLES10 query below.
            val ctxAttrib = intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            )

            val ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttrib)
            egl.eglMakeCurrent(display, surf, surf, ctx)
            val maxSize = IntArray(1)
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            // Unbinds first, then destroys the surface and the context, then terminates the
            // display, so nothing stays current or allocated.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            egl.eglDestroySurface(display, surf)
            egl.eglDestroyContext(display, ctx)
            egl.eglTerminate(display)
            Configure.glMaxSize = maxSize[0] - 100
        }


        /**
         * get device name
         *
         * @return
         */
        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Case-sensitive prefix check: manufacturer "Maker" with model "Maker Z9" gives "Maker
            // Z9", and with model "Z9" gives "Maker_Z9".
            if (model.startsWith(manufacturer)) {
                return model
            } else {
                return manufacturer + "_" + model
            }
        }

        fun getUDID(context: Context): String? {
            var uid: String? = ""
            try {
                // A stored value wins. Only a null or empty one triggers reading ANDROID_ID and
                // persisting it.
                uid = PreferenceUtils.getUDID(context)
                if (uid == null || uid.isEmpty()) {
                    val androidId: String = Settings.Secure.getString(
                            context.contentResolver, Settings.Secure.ANDROID_ID)
                    uid = androidId
                    PreferenceUtils.setUDID(context, androidId)
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                // On failure returns whatever uid held at that moment: the stored value, or the
                // initial empty string.
                return uid
            }

            try {
                Log("GetUDID", "UDID: $uid")
            } catch (e3: Exception) {
                e3.printStackTrace()
            }

            return uid
        }

        /**
         * Prefixes are checked in order and the first match builds the intent. A URL matching
         * none, or a Play or YouTube link whose ID cannot be extracted, returns null.
         */
        fun getUrlIntentAction(context: Context, url: String): Intent? {
            var actionIntent: Intent? = null
            if (url.startsWith("market:")) {
                actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                actionIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            } else if (url.startsWith("sms:")) {
                // Example: "sms:12345:hello" splits into sms, 12345 and hello, giving an address
                // and a body. "sms:12345:" drops the trailing empty piece and sets only the
                // address. Pieces after the third are ignored.
                val array = url.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:"))
                actionIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                if (array.size > 2) {
                    actionIntent.putExtra("address", array[1])
                    actionIntent.putExtra("sms_body", array[2])
                } else if (array.size > 1) {
                    actionIntent.putExtra("address", array[1])
                }

                // Setting type after construction clears the sms: data URI, leaving the extras and
                // the MIME type.
                actionIntent.type = "vnd.android-dir/mms-sms"
            } else if (url.startsWith("tel:")) {
                actionIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                actionIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            } else if (url.startsWith("mailto:")) {
                actionIntent = Intent(Intent.ACTION_SENDTO)
                actionIntent!!.type = "text/html"
                // Everything after the first colon becomes the single recipient in EXTRA_EMAIL.
                val address = url.substring(url.indexOf(":") + 1)
                actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                actionIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(address))
            } else if (url.lowercase(Locale.getDefault()).startsWith("video:")) {
                val videoUrl = url.substring(url.indexOf(":") + 1)
                actionIntent = Intent(Intent.ACTION_VIEW)
                actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                actionIntent.setDataAndType(Uri.parse(videoUrl), "video/*")
            } else if (url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com")) {
                val googlePlayPackageId = getGooglePlayAppId(url)
                if (googlePlayPackageId != null) {
                    actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$googlePlayPackageId"))
                    actionIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            } else if (url.startsWith("fb:")) {
                actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                actionIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            } else if (url.startsWith("vnd.youtube:")) {
                actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                actionIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            } else if (url.contains("youtube.com")) {
                val videoId = getYoutubeVideoId(url)
                if (videoId != null) {
                    actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoId"))
                    actionIntent!!.putExtra("VIDEO_ID", videoId)
                    actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }

            // If no activity can handle the built intent, it is replaced by a plain ACTION_VIEW of
            // the original URL. A null result is left null.
            if (actionIntent != null && !isIntentCanHandle(context, actionIntent)) {
                actionIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            return actionIntent
        }

        fun isIntentCanHandle(context: Context, intent: Intent): Boolean {
            try {
                val packageManager = context.packageManager
                val list = packageManager.queryIntentActivities(intent, 0)
                // True only when at least one activity resolves. A query exception also gives
                // false.
                if (list.size > 0) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        fun getYoutubeVideoId(youtubeUrl: String?): String? {
            // The trim lambda strips characters at or below space before the emptiness check. Only
            // strings starting with http are parsed.
            if (youtubeUrl != null && !youtubeUrl.trim { it <= ' ' }.isEmpty() // 網址不為空
                    && youtubeUrl.startsWith("http") // 網址開頭為http
            ) {
                // Greedy prefix, then one of the known path markers, an optional ?, v and =, and a
                // capture of characters up to #, & or ?.
                val expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*" // 正規表示法
                val input: CharSequence = youtubeUrl // 轉為字串
                val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE) // 轉為正規表示法
                val matcher = pattern.matcher(input) // 比對

                if (matcher.matches()) {
                    val groupIndex = matcher.group(matcher.groupCount())
                    // Captures of any length other than 11 are discarded and null is returned.
                    if (groupIndex != null && groupIndex.length == 11)
                        return groupIndex
                }
            }
            return null
        }

        fun getGooglePlayAppId(googlePlayUrl: String?): String? {
            if (googlePlayUrl != null && !googlePlayUrl.trim { it <= ' ' }.isEmpty() // 網址不為空
                    && googlePlayUrl.startsWith("http") // 網址開頭為http
            ) {
                val expression = "^.*((play.google.com\\/)|(details\\?))\\??id?=?([^#\\&\\?]*).*" // 正規表示法
                val input: CharSequence = googlePlayUrl // 轉為字串
                val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE) // 轉為正規表示法
                val matcher = pattern.matcher(input) // 比對

                if (matcher.matches())
                    // No length check here, so an empty capture returns "" rather than null.
                    return matcher.group(matcher.groupCount())
            }
            return null
        }

        /**
         * launch app or download app through google play by id
         *
         * @param appId
         * @param context
         */
        fun launchAppOrDownloadAppWithId(appId: String, context: Context) {
            try {
                // Any exception from the launch attempt falls through to the store fallbacks.
                val mIntent = context.packageManager.getLaunchIntentForPackage(appId)
                context.startActivity(mIntent)
            } catch (e1: Exception) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId")))
                } catch (e: Exception) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appId")))
                }
            }

        }

        /**
         * Convert String style of date(Ex: 02/12/2016) to other style: Ex:02 DEC
         *
         * @param targetDate
         * @param dateFormatFrom
         * @param dateFormatTo
         * @param locale
         * @return String Date
         */
        fun convertDateFormat1To2(targetDate: String, dateFormatFrom: String, dateFormatTo: String, locale: Locale): String? {
            // Parsing uses the default locale, and only the output formatting uses the given one.
            val sdf = SimpleDateFormat(dateFormatFrom)
            var date: Date? = null
            try {
                date = sdf.parse(targetDate)
                // Example: from "dd/MM/yyyy" to "dd MMM" with an English locale yields the day
                // plus an abbreviated month name. A ParseException returns null.
                return convertDateToString(date!!, dateFormatTo, locale);
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Convert Date class to String, style by dateFormat
         *
         * @param targetDate
         * @param dateFormat
         * @param locale
         * @return
         */
        fun convertDateToString(targetDate: Date, dateFormat: String, locale: Locale): String {
            val sdf = SimpleDateFormat(dateFormat, locale)
            return sdf.format(targetDate)
        }

        /**
         * this method is check whether target app is installed or not
         *
         * @param c
         * @param targetPackage
         * @return True if target app is installed
         */
        fun isPackageExisted(c: Context, targetPackage: String): Boolean {
            val pm = c.packageManager
            try {
                // Only NameNotFoundException maps to false. Other exceptions propagate to the
                // caller.
                pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

            return true
        }

        private fun isPointInPolygon(tap: Location, vertices: ArrayList<Location>): Boolean {

            var intersectCount = 0
            // Each consecutive vertex pair forms an edge, and crossings of a ray cast west from
            // the tap are counted.
            for (j in 0 until vertices.size - 1) {
                if (rayCastIntersect(tap, vertices[j], vertices[j + 1])) {
                    intersectCount++
                }
            }
            // closing edge from the last vertex back to the first, counted once
            if (vertices.isNotEmpty() && rayCastIntersect(tap, vertices[vertices.size - 1], vertices[0])) {
                intersectCount++
            }

            // An odd count means inside. Example: a square with lon/lat corners 0 and 2 and a tap
            // at (1,1) crosses only the west edge, giving 1, so inside.
            return intersectCount % 2 == 1
        }

        private fun rayCastIntersect(tap: Location, vertA: Location, vertB: Location): Boolean {

            val aY = vertA.latitude
            val bY = vertB.latitude
            val aX = vertA.longitude
            val bX = vertB.longitude
            val pY = tap.latitude
            val pX = tap.longitude

            // Latitude is y and longitude is x. An edge counts only if it straddles the tap's
            // latitude and is not entirely east of it.
            if (aY > pY && bY > pY || aY < pY && bY < pY || aX > pX && bX > pX) {
                return false // a and b can't both be above or below pt.y, and a or
                // b must be east of pt.x
            }

            // An edge that straddles the latitude and lies wholly west always crosses the westward
            // ray.
            if (pX > aX && pX > bX) {
                return true
            }

            // Otherwise the line is solved for x at the tap's latitude. Example: A(0,0), B(2,2)
            // and tap (lon 1.5, lat 1) give m=1, b=0, x=1; 1.5 > 1, so true.
            val m = (aY - bY) / (aX - bX) // Rise over run
            val bee = -aX * m + aY // y = mx + b
            val x = (pY - bee) / m

            return pX > x
        }

        fun hideSoftKeyboard(activity: Activity) {
            try {

                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // With no focused view the !! throws, and the empty catch makes the call a no-op.
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            } catch (ex: Exception) {

            }

        }

        @Suppress("DEPRECATION")
        fun showSoftKeyboard(activity: Activity, view: View) {
            try {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_FORCED is deprecated, hence the suppression. Failures are reported through
                // Error and not rethrown.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
            } catch (e: Exception) {
                Error("Show Soft keyboard error" + e.message)
                e.printStackTrace()
            }

        }

        @Suppress("DEPRECATION")
        fun showSoftKeyboard(context: Context) {
            try {
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // toggleSoftInput flips the keyboard's current state, so calling it while the
                // keyboard is visible can hide it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } catch (e: Exception) {
                Error("Show Soft keyboard error" + e.message)
                e.printStackTrace()
            }

        }

        /**
         * 最常用於顯示多國語言，判斷當前語言與參數丟入語言，回傳其中一個語言
         *
         * @param eng
         * @param tc
         * @param sc
         * @return
         */
        fun getCorrectString(eng: String?, tc: String?, sc: String?): String? {
            // Compares the current API language case-insensitively against LANG_EN, then LANG_TC.
            // Any other value returns sc.
            var str: String?

            if (LocaleHelper.LANG_EN.equals(AppConstants.getCurrAPILanguage(), ignoreCase = true)) {
                str = eng
            } else if (LocaleHelper.LANG_TC.equals(AppConstants.getCurrAPILanguage(), ignoreCase = true)) {
                str = tc
            } else {
                str = sc
            }
            return str
        }

        fun updateNotificationChannel(context: Context) {
            // Notification channels exist only from Android O. On older versions this does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mNM = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

                // Create the NotificationChannel
                val name = context.getString(R.string.notification_channel_general)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // Default importance, with vibration enabled before the channel is registered.
                val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
                mChannel.enableVibration(true)
                // The manager is null-checked, so a missing service skips creation silently.
                mNM?.createNotificationChannel(mChannel)
            }
        }
    }


}
