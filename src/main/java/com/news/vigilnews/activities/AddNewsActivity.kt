/*
 * Lets the user compose a news item and upload it. onCreate copies the app-wide categories except
 * "Poll" and "Classified" and wires the click handlers; the picker and category dialog store their
 * choices in imgPath and categorySel. onPostClicked checks those choices and the text fields, then
 * sends one multipart request tagged ADD_NEWS_API_TAG and shows the server's message in a dialog
 * that closes the screen on success. Leaving the screen cancels the tagged request.
 */
package com.news.vigilnews.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.news.vigilnews.ApiUrl
import com.news.vigilnews.App
import com.news.vigilnews.R
import com.news.vigilnews.models.CategoryDetail
import com.news.vigilnews.utils.Utils
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

import java.io.File

import org.json.JSONObject

class AddNewsActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var utils: Utils
    /**
     * Shared by the upload and onBackPressed so the upload can be cancelled by tag.
     */
    private val ADD_NEWS_API_TAG: String="ADD_NEWS_API_TAG"
    private lateinit var app: App
    private val albumList: MutableList<AlbumFile> = java.util.ArrayList()
    /**
     * Empty means no image picked, which blocks posting.
     */
    private var imgPath = ""
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> {
                onBackPressed()
            }
            R.id.tvPost -> {
                onPostClicked()
            }
            R.id.tvSelectPic -> {
                selectPic()
            }
            // Tapping the preview reopens the picker, so a chosen image can be replaced.
            R.id.ivImg -> {
                selectPic()
            }

            R.id.tvCategory -> {
                selectCategory()
            }
        }
    }

    /**
     * Dialog positions index straight into this list.
     */
    private var categoryList:MutableList<CategoryDetail> = ArrayList()
    /**
     * Stays null until a category is picked; onPostClicked turns null into "-1".
     */
    private var categorySel: CategoryDetail?=null

    private fun selectCategory() {
        val builderSingle = AlertDialog.Builder(this)
        builderSingle.setTitle("Select Category")
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice)
        // Rows are added in list order, so the dialog's which value maps back to the same entry.
        for(detail in categoryList){
            arrayAdapter.add(detail.cat_name)
        }
        builderSingle.setNegativeButton("Cancel"
        ) { dialog, _ -> dialog.dismiss() }

        builderSingle.setAdapter(arrayAdapter
        ) { _, which ->

            categorySel=categoryList[which]

            findViewById<TextView>(R.id.tvCategory).text=categorySel?.cat_name ?: ""



        }
        builderSingle.show()
    }

    private fun selectPic() {


        albumList.clear()
        //open image only
        Album.image(this)
                .singleChoice()
                .camera(false)
                .onResult { result ->
                    if (result.size > 0) {
                        // Single choice, so only the first result is used.
                        imgPath = result[0].path
                        Log.e("Images -->", imgPath)
                        // The prompt text hides once a preview exists, leaving the image as the
                        // tap target.
                        findViewById<TextView>(R.id.tvSelectPic).visibility = View.GONE
                        Glide.with(this)
                                .load(imgPath).override(100, 100)
                                .error(R.drawable.ic_spinner_of_dots).placeholder(R.drawable.ic_spinner_of_dots).into(findViewById<ImageView>(R.id.ivImg))
                    }
                }
                .onCancel {

                }
                .start()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_news)
        categoryList.clear()
        app = applicationContext as App
        for (cat in app.categoriesDetailsList) {
            // Case-insensitive, so "poll" or "CLASSIFIED" are excluded as well.
            if(!cat.cat_name.equals("Poll",true) && !cat.cat_name.equals("Classified",true) ){
                categoryList.add(cat)
            }

        }
        utils = Utils(this)
        findViewById<ImageView>(R.id.tvBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPost).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelectPic).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivImg).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCategory).setOnClickListener(this)


    }

    private fun onPostClicked() {
        utils.hideKeyboard(this)
        var imgFile: File?=null
        // A File exists only when a path was picked; null trips the first check below.
        if (imgPath.length > 0) {
            imgFile = File(imgPath)
        }
        val title=findViewById<EditText>(R.id.edNewsTitle).text.toString()
        // "-1" marks no category chosen and is tested below.
        val category=categorySel?.id ?: "-1"
        // The video link is never checked, so it may be empty.
        val link=findViewById<EditText>(R.id.edVideoLink).text.toString()
        val by=findViewById<EditText>(R.id.edBy).text.toString()
        val desc=findViewById<EditText>(R.id.edDesc).text.toString()

        // Checks run in order and only the first failure is reported: with an empty title and no
        // category the user sees "Please add title".
        if(imgFile==null){
            utils.showMessageDialog("Please select image", "Message",true)
        }else if(title.length==0){
            utils.showMessageDialog("Please add title", "Message",true)
        }else if(category.equals("-1")){
            utils.showMessageDialog("Please select category", "Message",true)
        }else if(by.length==0){
            utils.showMessageDialog("Please add By", "Message",true)
        }else if(desc.length==0){
            utils.showMessageDialog("Please add description", "Message",true)
        }else{



            // Both callbacks dismiss this dialog.
            val pbDailog = ProgressDialog(this)
            pbDailog.setTitle("Please wait...")
            pbDailog.show()
            // The image goes as the "news_image" file part, the category as its id, and the rest
            // as text parts.
            AndroidNetworking.upload(ApiUrl.ADD_NEWS)
                    .addMultipartFile("news_image", imgFile)
                    .addMultipartParameter("news_title",title)
                    .addMultipartParameter("news_description",desc)
                    .addMultipartParameter("news_category",category)
                    .addMultipartParameter("news_youtube_link",link)
                    .addMultipartParameter("news_by",by)
                    .setTag(ADD_NEWS_API_TAG)
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener { bytesUploaded, totalBytes -> }
                    .getAsJSONObject(object : JSONObjectRequestListener {
                        override fun onResponse(response: JSONObject) {
                            pbDailog.dismiss()
                            // Uses the server's "message" field, or "Error" when it is missing.
                            val status= response.optString("message","Error")
                            showAddNewsSuccessDialog(status)



                        }

                        override fun onError(error: ANError) {
                            Log.e("ERROR--",error.toString())
                            pbDailog.dismiss()
                            // The user sees a generic message; the details go only to the log.
                            utils.showMessageDialog("Something went wrong", "Message",true)


                        }
                    })

        }
    }

    private fun showAddNewsSuccessDialog(msg: String) {
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setCancelable(true).setTitle("Message").setMessage(msg)
                .setNegativeButton(android.R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(android.R.string.yes) { dialog, _ ->
                    dialog.dismiss()
                    // Success is judged by substring match on the server text; any other message
                    // only closes the dialog and keeps the form for another try.
                    if(msg.contains("News added successfully")){
                        onBackPressed()
                    }
                }
        val alert = builder.create()
        alert.show()
    }

    override fun onBackPressed() {
        // Stops the tagged upload before the screen closes.
        AndroidNetworking.cancel(ADD_NEWS_API_TAG)
        AndroidNetworking.forceCancel(ADD_NEWS_API_TAG)
        super.onBackPressed()
    }
}
