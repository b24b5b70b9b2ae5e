/*
 * Shows a help screen, setting its title, title color and status bar color on creation, with one
 * clickable view that opens a web page.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalsatro.xyj.matxyj.R;

import java.net.URISyntaxException;

public class HelpActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("帮助");
        setTitleColor(getResources().getColor(R.color.white));
        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.help_ifw).setOnClickListener(v -> {
            try {
                // parseUri on a plain https address yields a view intent for that address. Only a
                // malformed URI is caught, and its stack trace is just printed.
                Intent intent = Intent.parseUri("https://forum.example/d/395", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        });
    }
}
