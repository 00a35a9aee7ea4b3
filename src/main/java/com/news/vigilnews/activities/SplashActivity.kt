/*
 * Launch screen that fetches the news categories and copies them into the shared App instance.
 * Only after that step succeeds does it ask Firebase for an instance ID token, store it in
 * app.fcmToken, then open MainActivity and finish. A failed request, a false "status" or missing
 * or empty category data shows a dialog and leaves the user on this screen. onResume also reads a
 * deep-link URI from the launching intent and stores its last path segment in
 * app.deeplink_news_id.
 */
package com.news.vigilnews.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.news.vigilnews.ApiUrl
import com.news.vigilnews.App
import com.news.vigilnews.R
import com.news.vigilnews.models.CategoryDetail
import com.news.vigilnews.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    lateinit var utils: Utils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        utils = Utils(this)

        callGetNewsCategoriesApi()


    }

    private fun callGetNewsCategoriesApi() {
        AndroidNetworking.get(ApiUrl.GET_ALL_CATEGORIES)
                .setTag(API_TAG_GET_ALL_CATEGORIES)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        // Uses the same checks as the poll list: a true "status", then a "data"
                        // object, then a non-empty "cat_details" array.
                        if (response != null && response.optBoolean("status")) {
                            val dataObject: JSONObject? = response.optJSONObject("data")
                            if (dataObject == null) {
                                showNoNewsFoundDialog()
                            } else {

                                val catDetailsJsonArray: JSONArray? =
                                    dataObject.optJSONArray("cat_details")
                                if (catDetailsJsonArray == null || catDetailsJsonArray.length() == 0) {
                                    showNoNewsFoundDialog()
                                } else {
                                    val categoryDetailsList = ArrayList<CategoryDetail>()
                                    // Missing fields become empty strings through optString; an
                                    // array element that is not an object makes getJSONObject
                                    // throw.
                                    for (i in 0..catDetailsJsonArray.length() - 1) {
                                        val catDetailsJsonObj =
                                            catDetailsJsonArray.getJSONObject(i)

                                        val categoryId = catDetailsJsonObj.optString("id")
                                        val catName = catDetailsJsonObj.optString("cat_name")
                                        val createdAt = catDetailsJsonObj.optString("created_at")
                                        val updatedAt = catDetailsJsonObj.optString("updated_at")
                                        val catImage = catDetailsJsonObj.optString("cat_image")

                                        val categoryDetails =
                                            CategoryDetail(
                                                categoryId,
                                                catName,
                                                createdAt,
                                                updatedAt,
                                                catImage
                                            )

                                        categoryDetailsList.add(categoryDetails)
                                    }
                                    val app = applicationContext as App
                                    // Clearing before addAll replaces the shared list, so a
                                    // repeated call does not add duplicate categories.
                                    app.categoriesDetailsList.clear()
                                    app.categoriesDetailsList.addAll(categoryDetailsList)

                                    // Navigation happens only in this branch, so MainActivity
                                    // always starts with the category list filled in.
                                    getFcmToken(app)
                                }
                            }
                        } else {
                            showNoNewsFoundDialog()
                        }
                    }

                    override fun onError(anError: ANError?) {
                        if (anError != null) {
                            Log.e("get_all_categories_api", anError.toString())
                        }
                        utils.showMessageDialog(
                                getString(R.string.check_internet_connection),
                                getString(R.string.error), false
                        )
                    }

                })

    }

    private fun getFcmToken(app: App) {
        val firebaseIdInstance = FirebaseInstanceId.getInstance()
        firebaseIdInstance.instanceId.addOnCompleteListener(
                OnCompleteListener(
                        fun(task: Task<InstanceIdResult>) {

                            // A failed token request is only logged; navigation still goes ahead.
                            if (!task.isSuccessful) {
                                Log.w("SPLASH --> ", "getInstanceId failed", task.exception)
                            }

                            // The token becomes an empty string when the task failed or returned
                            // no result.
                            val token = if (task.isSuccessful) task.result?.token ?: "" else ""

                            app.fcmToken = token
                            // finish removes the splash screen so Back from MainActivity does not
                            // return to it.
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }

                )
        )
    }

    private fun showNoNewsFoundDialog() {
        utils.showMessageDialog(
                getString(R.string.no_news_categories_found),
                getString(R.string.message), false
        )
    }

    companion object {

        /**
         * Used as the tag for the category request and for both cancel calls in onBackPressed.
         */
        private var API_TAG_GET_ALL_CATEGORIES = "GET_ALL_CATEGORIES"

        fun getAPI_TAG_GET_ALL_CATEGORIES(): String {
            return API_TAG_GET_ALL_CATEGORIES
        }
    }


    override fun onBackPressed() {
        // Cancels the category request so its callback does not open MainActivity after the user
        // has left.
        AndroidNetworking.cancel(API_TAG_GET_ALL_CATEGORIES)
        AndroidNetworking.forceCancel(API_TAG_GET_ALL_CATEGORIES)
        super.onBackPressed()
    }


    override fun onResume() {
        super.onResume()
        val linkIntent = intent
        if (linkIntent != null) {
            val data = linkIntent.data
            if (data != null) {
                Log.e("DATA", data.toString())
                val dataStr = data.toString()
                // For "a/b/123" the split gives ["a", "b", "123"] and newsId is "123"; a URI
                // ending in "/" gives an empty last segment, which is stored as is.
                val lst = dataStr.split("/")
                if (lst.isNotEmpty()) {
                    // The last path segment of the deep link is the news id
                    val newsId = lst[lst.size - 1]

                    val app = applicationContext as App
                    app.deeplink_news_id = newsId
                }
            }
        }
    }
}
