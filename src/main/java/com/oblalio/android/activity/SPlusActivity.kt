/*
 * Shows a member card for the rewards programme, or a login prompt when there is no valid session.
 * The login button opens the rewards app with an encrypted callback link. The app returns to this
 * activity through a "sreward" link whose encrypted secret holds JSON with the access token. That
 * JSON becomes an SPlusObject session, which is kept in the companion object, and its token is
 * saved to preferences. Each path ends in getMemberInfo, which sends the token as a bearer header.
 * A reply with a userId fills the logged-in view; any other reply falls back to the login view.
 */
package com.oblalio.android.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair

import com.oblalio.android.Configure
import com.oblalio.android.Crypto
import com.oblalio.android.LocaleHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.encodeAsBitmap

import java.net.URLEncoder
import java.util.Locale

import org.json.JSONObject

class SPlusActivity : AppCompatActivity() {
    /**
     * Handles a return link delivered to an instance that is already running; any session it
     * creates fetches member info through setupLoggedInView.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    var rlContainer: RelativeLayout? = null
    var viewLogIn: View? = null
    var viewLoggedIn: View? = null
    var tvLogout: TextView? = null
    var pb: ProgressBar? = null
    /**
     * The pending member-info request, kept so that onDestroy can cancel it.
     */
    var getCrazhAdTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.SPlusMemberInfo>? = null

    ////////// lifecycle ///////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced only below API 26; newer levels leave the orientation as it is.
        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.activity_splus)
        connectViews()

        // A launch through the return path starts a new session, which fetches its own member info.
        val launchSession = splusObj
        if (savedInstanceState == null) handleIntent(intent)
        // Identity (!==) rather than equality is needed because SPlusObject is a data class: a new
        // session with the same token, member ID and point would compare equal with == and be
        // fetched a second time.
        if (splusObj !== launchSession) return

        // The return inside run ends onCreate, so the stored token is read only when no session is
        // held in memory.
        splusObj?.run {
            getMemberInfo(splusObj?.token)
            return
        }

        // An empty or missing stored token means the user never logged in or has logged out, so no
        // request is made.
        if (TextUtils.isEmpty(PreferenceUtils.getSPlusToken(this))) {
            setupLoginView()
        } else {
            getMemberInfo(PreferenceUtils.getSPlusToken(this))
        }
    }

    override fun onDestroy() {
        getCrazhAdTask?.cancel(true)
        super.onDestroy()
    }

    fun connectViews() {
        pb = findViewById(R.id.pb)
        rlContainer = findViewById(R.id.rl_splus_container)
        viewLoggedIn = findViewById(R.id.view_splus_logged_in)
        viewLogIn = findViewById(R.id.view_splus_login)
        tvLogout = findViewById(R.id.tv_splus_logout)
        tvLogout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both the in-memory session and the stored token are cleared, so a later onCreate
                // also shows the login view.
                splusObj = null
                setupLoginView()
                PreferenceUtils.setSPlusToken(this@SPlusActivity,"")
            }
        })

       findViewById<ConstraintLayout>(R.id.splus_layout).setOnClickListener { it:View? ->
           finish()
       }
    }

    /**
     * Switches the visible panel and fills the card; every child lookup is null-safe, so a layout
     * without one of these views still works.
     */
    fun showLoggedInView(info: ApiResponseObject.SPlusMemberInfo) {
        viewLogIn?.visibility = View.GONE
        viewLoggedIn?.visibility = View.VISIBLE
        tvLogout?.visibility = View.VISIBLE


       viewLoggedIn?.run {
           findViewById<TextView>(R.id.tv_splus_point)?.apply {
               setText(getString(R.string.splus_point, info.pointInfo.totalValidPoint))
           }
           findViewById<TextView>(R.id.tv_splus_memberid)?.apply {
               setText(getString(R.string.splus_memberid, info.userQRCode))
           }
           findViewById<TextView>(R.id.tv_splus_name)?.apply {
                   setText(info.displayName)
           }
           findViewById<TextView>(R.id.tv_splus_expiry_date)?.apply {
               // An empty bucket list leaves the date unset. The date is reparsed from "yyyyMMdd
               // HH:mm:ss" to "dd MM yyyy", and the English locale keeps the digits ASCII.
               info.pointInfo.buckets.firstOrNull()?.let { bucket ->
                   setText(getString(R.string.expiry_date) + " " + Utility.convertDateFormat1To2(bucket.expirationDate,"yyyyMMdd HH:mm:ss","dd MM yyyy", Locale.ENGLISH))
               }
           }
           findViewById<ImageView>(R.id.iv_splus_qrcode)?.apply {
               val qrCode = info.userQRCode
               // The QR image encodes the same userQRCode value that is shown as the member ID
               // above.
               setImageBitmap(qrCode.encodeAsBitmap())
           }

           findViewById<TextView>(R.id.tv_splus_open_reward)?.run {
               setText(Html.fromHtml(getString(R.string.open_splus_reward)))
           }

           findViewById<TextView>(R.id.tv_splus_open_reward)?.run {
               setOnClickListener {
                   // Tries to open the rewards app through its custom scheme; any failure, such as
                   // no app handling it, falls back to the store page in a browser.
                   try {
                       val launchIntent =
                           Intent(Intent.ACTION_VIEW, Uri.parse("sinorewards://"))
                       startActivity(launchIntent)
                   } catch (e: Exception) {
                       e.printStackTrace()
                       val launchIntent = Intent(
                           Intent.ACTION_VIEW,
                           Uri.parse("https://play.google.com/store/apps/details?id=com.mis.sinorewards")
                       )
                       startActivity(launchIntent)
                   }
               }
           }
       }
    }

    fun setupLoginView(){
        viewLogIn?.visibility = View.VISIBLE
        viewLoggedIn?.visibility = View.GONE
        tvLogout?.visibility = View.GONE

        findViewById<TextView>(R.id.tv_splus_login)?.run {
            setOnClickListener {
                callSPlusLogin()
            }
        }
    }

    /**
     * Builds {"callbackUrl":"<scheme>://sreward"}, whose host matches the check in handleIntent,
     * then encrypts it and URL-encodes it so the ciphertext passes as one query-parameter value.
     */
    fun callSPlusLogin() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("callbackUrl", "${resources.getString(R.string.scheme_name)}://sreward")
            val jsonString = jsonObject.toString()
            val result =
                Crypto.encrypt(jsonString!!.replace("\\", ""), Crypto.AESKEY)
            val resultEncodeUtf8 = URLEncoder.encode(result, "UTF-8")
            Utility.Error("Encrypt", "result=$resultEncodeUtf8")
            val launchIntent =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("sinorewards://getMemberInfo?secret=$resultEncodeUtf8")
                )
            startActivity(launchIntent)
        } catch (e: ActivityNotFoundException) {
            // Rewards app not installed: open its store page instead
            try {
                val launchIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mis.sinorewards"))
                startActivity(launchIntent)
            } catch (e1: Exception) {
                val launchIntent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.mis.sinorewards")
                    )
                startActivity(launchIntent)
            }
        } catch (e: Exception) {
            // Failures other than a missing target app, for example in encryption, are only
            // logged, and the user stays on the login view.
            e.printStackTrace()
        }
    }

    /**
     * For example, {"accessToken":"t","memberId":"m","point":"120"} gives
     * SPlusObject("t","m",120). A missing or non-numeric point makes toInt throw, and the catch
     * then leaves the session and stored token unchanged.
     */
    fun setupLoggedInView(jsonString: String) {
        try {
            val json = JSONObject(jsonString)
            val accessToken = json.optString("accessToken")
            val memberId = json.optString("memberId")
            val point = json.optString("point")
            val pointInt = point.toInt()

            splusObj = SPlusObject(accessToken,memberId,pointInt)
            PreferenceUtils.setSPlusToken(this,splusObj!!.token)
            getMemberInfo(splusObj!!.token)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only links whose host is "sreward" are acted on; a decrypted result that is null or empty is
     * ignored.
     */
    private fun handleIntent(intent: Intent?) {
        val data = intent?.getData()
        if (data != null && data.host == "sreward") {
            val secret = data.getQueryParameter("secret")
            val result = Crypto.decrypt(secret, Crypto.AESKEY)
            Utility.Error("result","result received")
            if(!result.isNullOrEmpty()) setupLoggedInView(result)
        }
    }


    data class SPlusObject(
        val token : String,
        val memberId : String,
        val point : Int)

    /**
     * The header and progress bar are set on the task before execute. A null result and a result
     * without userId both lead to the login view.
     */
    private fun getMemberInfo(token: String?){
        val url = Configure.getSPlusMemberInfoApi()
        getCrazhAdTask = ConnectionMgr.GeneralAsyncTask(url, null,ApiResponseObject.SPlusMemberInfo::class.java,object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.SPlusMemberInfo>{
            override fun onSuccess(result: ApiResponseObject.SPlusMemberInfo?) {
                if(result?.userId!= null){
                    showLoggedInView(result)
                }else{
                    setupLoginView()
                }
            }
        })

        getCrazhAdTask?.header = arrayListOf(Pair("Authorization","bearer $token"))
        getCrazhAdTask?.setProgressBar(pb)
        getCrazhAdTask?.execute()
    }

    /**
     * Wraps the base context with the locale from LocaleHelper so that resources load in the
     * selected language.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(base))
        Log.e("Base", "attachBaseContext")
    }

    companion object{
        // Current S+ session, shared across instances of this activity
        var splusObj : SPlusObject? = null

    }
}
