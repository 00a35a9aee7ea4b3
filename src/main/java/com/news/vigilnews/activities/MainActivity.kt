/*
 * Hosts the main news screen: a drawer built from the category list held by App, a search box, and
 * one frame that shows a single NewsListFragment at a time. Start-up, search, drawer picks and the
 * header back button all go through replaceFragment, which swaps the fragment in frame_layout
 * without adding it to the back stack. onCreate also checks two ways of opening a given story: an
 * "id" int extra on the launching intent and a deeplink id stored in App. Each of these starts
 * NewsDetailActivity on top. DrawerAdapter calls back into onNavigationSelected with a position
 * into drawerList, so that list must keep the adapter's order.
 */
package com.news.vigilnews.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.news.vigilnews.App
import com.news.vigilnews.R
import com.news.vigilnews.adapters.DrawerAdapter
import com.news.vigilnews.fragments.NewsListFragment
import com.news.vigilnews.models.NavigationMenu
import com.news.vigilnews.utils.Utils
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener {

    // Filled once in onCreate from app.categoriesDetailsList, in the same order, and handed to
    // DrawerAdapter. The positions passed to onNavigationSelected index into it.
    private val drawerList: MutableList<NavigationMenu> = mutableListOf()

    private var actionBarDrawerToggle: ActionBarDrawerToggle? = null

    private lateinit var app: App
    private lateinit var utils: Utils
    private var total_pages: Int = 0

    // Tag passed to AndroidNetworking in onBackPressed, so requests issued under it are dropped
    // when the user leaves.
    private val SEARCH_NEWS_API_TAG = "SEARCH_NEWS_API_TAG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        app = applicationContext as App
        utils = Utils(this)

        // event initialization
        menu.setOnClickListener(this)
        tvBack.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        ivRefresh.setOnClickListener(this)

        // search news
        edSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                utils.hideKeyboard(this@MainActivity)
                var searchTerm = edSearch.text.toString()
                // An empty term still hides the keyboard but leaves the current list in place.
                if (searchTerm.length > 0) {
                    replaceFragment(NewsListFragment.newInstance(searchTerm))
                }
                // Returning true consumes the search action. Returning false lets every other
                // editor action take its normal handling.
                true
            } else {
                false
            }
        }

        // adding dynamic categories items
        for (obj in app.categoriesDetailsList) {
            // Each category becomes one drawer entry that carries its id, name and image.
            drawerList.add(NavigationMenu(obj.id, obj.cat_name, obj.cat_image))
        }
        rvNavigationView.adapter = DrawerAdapter(this,drawerList)


        //Side menu settings option
        llSettings.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.settings))
        llSettings.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.settings)
        llSettings.setOnClickListener(this)


        // show all news initially
        replaceFragment(NewsListFragment.newInstance("all_news"))


        // get id from intent
        val receivedId = intent?.let { intent.getIntExtra("id", -1) }
        // getIntExtra returns -1 when the extra is missing, so -1 means no story was requested. A
        // real id is passed on as a String under news_id, the same form checkDeeplinkId uses.
        if (receivedId != null && receivedId != -1) {
            // start detailed news activity
            val intent = Intent(this, NewsDetailActivity::class.java)
            intent.putExtra("news_id", receivedId.toString())
            startActivity(intent)
        }

        // This check is separate from the intent check above. If both ids are present, two detail
        // screens are started.
        checkDeeplinkId()
    }

    // replace removes whatever fragment is in frame_layout. commit schedules the transaction and
    // does not run it at once.
    fun replaceFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frame_layout, fragment)
        ft.commit()
    }


    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.menu -> {
                // toggle drawer layout
                if (drwLayout.isDrawerOpen(GravityCompat.START)) {
                    drwLayout.closeDrawers()
                } else {
                    drwLayout.openDrawer(GravityCompat.START)
                }
            }
            R.id.tvBack -> {
                // The header back control resets the frame to the full news list and does not
                // finish the activity.
                replaceFragment(NewsListFragment.newInstance("all_news"))
                if (drwLayout.isDrawerOpen(GravityCompat.START)) {
                    drwLayout.closeDrawers()
                }
            }
            R.id.ivRefresh ->{
                refreshNewsList()
            }
            R.id.ivAdd -> {
                showAddNewsDialog()
            }

            R.id.llSettings ->
            {
                startActivity(Intent(this,SettingsActivity::class.java))
            }
        }
    }

    public fun onNavigationSelected(pos: Int) {
        val item = drawerList[pos]
        // The comparison ignores case, so "Poll" or "POLL" opens PollListActivity. Any other entry
        // loads a list keyed by that entry's id.
        if (item.title.equals("poll", true)) {
            startActivity(Intent(this, PollListActivity::class.java))
        } else {
            this.replaceFragment(NewsListFragment.newInstance(item.id))
        }
        drwLayout.closeDrawers()
    }

    override fun onBackPressed() {
        // Both cancel calls run before the normal back handling, so a pending search is dropped
        // before the activity goes away.
        AndroidNetworking.cancel(SEARCH_NEWS_API_TAG)
        AndroidNetworking.forceCancel(SEARCH_NEWS_API_TAG)
        super.onBackPressed()
    }

    // Asks for confirmation first. Only the positive button opens AddNewsActivity; the negative
    // button, back or tapping outside just dismiss the dialog.
    private fun showAddNewsDialog() {
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle("Vigil")
            .setMessage("Do you want post Your News?")
            .setNegativeButton(android.R.string.no) { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                dialog.dismiss()
                startActivity(Intent(this, AddNewsActivity::class.java))
            }
            .create()
            .show()
    }

    private fun refreshNewsList() {
        // Refresh only acts when the frame currently holds a NewsListFragment; otherwise the tap
        // does nothing.
        if(supportFragmentManager.findFragmentById(R.id.frame_layout) is NewsListFragment)
        {
            var fragmentNewsList = supportFragmentManager.findFragmentById(R.id.frame_layout) as NewsListFragment
            fragmentNewsList.refreshData()
        }
    }

    private fun checkDeeplinkId()
    {
        // An empty string means no deeplink is pending. Any other value opens that story.
        if(app.deeplink_news_id.length > 0)
        {
            val intent = Intent(this, NewsDetailActivity::class.java)
            intent.putExtra("news_id", app.deeplink_news_id)
            startActivity(intent)
        }
    }

}
