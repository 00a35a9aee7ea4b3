package com.news.vigilnews;

import android.content.Intent;

import com.news.vigilnews.activities.MainActivity;
import com.news.vigilnews.adapters.DrawerAdapter;
import com.news.vigilnews.adapters.NewsAdapter;
import com.news.vigilnews.models.NavigationMenu;
import com.news.vigilnews.models.NewsItem;

import org.junit.Test;

/**
 * The start command (README: mvn -B -q test -Dtest=Launcher): starts the app from its launcher under
 * Robolectric, against the portal replacement, and prints what the main screen lists.
 */
public class Launcher extends PortalCase {
    @Test
    public void start() {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        System.out.println("Categories (drawer):");
        for (NavigationMenu category : ((DrawerAdapter) rows(main.findViewById(R.id.rvNavigationView), 1).getAdapter()).getList()) {
            System.out.println("  " + category.getTitle());
        }
        System.out.println(text(main, R.id.tvTitle) + ":");
        for (NewsItem news : ((NewsAdapter) rows(main.findViewById(R.id.rvNews), 1).getAdapter()).getList()) {
            System.out.println("  " + news.getNews_title() + " (" + news.getNews_by() + ")");
        }
    }
}
