/*
 * Shows the titles of an RSS feed in a list and opens a tapped item's link in WebViewActivity.
 * onCreate shows a spinner and starts a background thread. That thread downloads the feed and
 * parses it with RssHandler into a local list, then posts one task to the UI thread. The task
 * fills the adapter and closes the spinner. Analytics start and stop follow onStart and onStop.
 */
package com.garlemex.newslibrary.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.newslibrary.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lists the titles of the city's news feed (RSS, address in R.string.news_url). A tap opens the
 * item's link in WebViewActivity.
 */
public class NewsActivity extends SherlockListActivity {

    /**
     * Intent extra holding the action bar title.
     */
    public static final String TITLE_KEY = "com.garlemex.newslibrary.ui.NewsActivity.TITLE_KEY";

    /**
     * Only touched on the UI thread: here, in onListItemClick and in the task getData posts.
     */
    private ArrayAdapter<NewsItem> adapter;

    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getIntent().getStringExtra(TITLE_KEY));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Must run after setContentView, because the ad is inserted into R.id.linear_layout from
        // news_layout.
        AdHelper.showAd(this);

        // Starts empty and is filled once the download ends.
        adapter = new ArrayAdapter<NewsItem>(this, android.R.layout.simple_list_item_1, new ArrayList<NewsItem>());
        setListAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.please_wait_string));
        progressDialog.setMessage(getString(R.string.download_string));
        // A null ThreadGroup puts the thread in the default group. The download holds this
        // activity until it ends.
        new Thread(null, new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
        // The dismiss in getData is posted through runOnUiThread. Since onCreate itself runs on
        // the UI thread, that dismiss cannot run before this show.
        progressDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop pair up, so the tracker sees this screen while it is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onDestroy() {
        // The download may still be running: close the dialog while its window is there
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The item's link is "" if its feed entry had no link element.
        NewsItem item = adapter.getItem(position);
        Intent intent = new Intent().setClass(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.TITLE_KEY, item.title);
        intent.putExtra(WebViewActivity.URL_KEY, item.link);
        startActivity(intent);
    }

    /**
     * Downloads and parses the feed off the UI thread, then hands the items to the adapter on it.
     * On any failure the list stays empty.
     */
    private void getData() {
        // Written only by this thread before the UI task is posted, which then only reads it.
        final ArrayList<NewsItem> items = new ArrayList<NewsItem>();
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(getString(R.string.news_url)));
            // Any status other than 200 leaves the list empty, with no message shown.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream content = response.getEntity().getContent();
                SAXParserFactory.newInstance().newSAXParser().parse(content, new RssHandler(items));
                content.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ArrayAdapter must be changed on the UI thread. Each add refreshes the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (NewsItem item : items) {
                    adapter.add(item);
                }
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Once onDestroy has closed the dialog this does nothing; any failure is ignored
                }
            }
        });
    }

    /**
     * One item of the feed; the list shows its title
     */
    private static class NewsItem {

        /**
         * Empty defaults keep an item with no title or link from showing "null".
         */
        String title = "";

        String link = "";

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Collects the title and link of each RSS item, in feed order
     */
    private static class RssHandler extends DefaultHandler {

        private final ArrayList<NewsItem> items;

        private final StringBuilder text = new StringBuilder();

        /**
         * Null outside an item, so the channel's own title and link are ignored.
         */
        private NewsItem current = null;

        RssHandler(ArrayList<NewsItem> items) {
            this.items = items;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Cleared on every start tag, so the text read at an end tag belongs to that element
            // alone.
            text.setLength(0);
            if (qName.equals("item")) {
                current = new NewsItem();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (current == null) {
                return;
            }
            // Matches the full qName, so a prefixed element such as "atom:link" does not count as
            // the link.
            if (qName.equals("title")) {
                current.title = text.toString().trim();
            } else if (qName.equals("link")) {
                current.link = text.toString().trim();
            } else if (qName.equals("item")) {
                items.add(current);
                current = null;
            }
        }
    }
}
