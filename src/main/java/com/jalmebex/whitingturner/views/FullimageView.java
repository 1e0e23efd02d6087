/*
 * Shows one image full screen in a zoomable WebView. The address from the image extra is
 * HTML-escaped into an img tag on a black page with no margins, and the page is loaded as base64
 * data. Without extras only the empty layout shows.
 */
package com.jalmebex.whitingturner.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.R;

public class FullimageView extends AppCompatActivity {


    private WebView webview;
    private Bundle extras;
    private String imgurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullimage_view);

        extras = getIntent().getExtras();
        if(extras!=null){
            // Any extra type is accepted and converted to text.
            imgurl = extras.get("image").toString();
            webview = (WebView) findViewById(R.id.webview);



            // the url is escaped so it cannot break out of the src attribute
            String str = "<html><head></head><body style='background:#000;padding:0px;margin:0px;'><img src='"+TextUtils.htmlEncode(imgurl)+"' style='width:100%;display:block;position: absolute;margin: auto;top: 0;left: 0;right: 0;bottom: 0;'/></body></html>";
            byte[] data = str.getBytes();
            // Base64 keeps characters in the markup, such as # or %, from being read as URL syntax
            // by loadData.
            String base64 = android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);

            webview.loadData(base64, "text/html; charset=UTF-8", "base64");
            webview.getSettings().setSupportZoom(true);
            // Pinch zoom is on, and the next line hides the on-screen zoom buttons.
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setDisplayZoomControls(false);

            webview.setScrollbarFadingEnabled(true);


        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fullimage_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
