package com.ixvinex.android.feedapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.ixvinex.android.feedapp.helpers.Helper;

/**
 * My site: the farmer's messages, files and password, one page at a time. A fresh start opens
 * the messages page, which is also what the extra "ShowMessages" asks for.
 */
public class MySiteActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_site);
        Helper.setupToolBar(this, R.id.toolbar, 0xFF0070BB, 0xFF0A4EA3);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btnMessages).setOnClickListener(this);
        findViewById(R.id.btnFiles).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);

        if (savedInstanceState == null)
            showFragment(new MySiteMessageFragment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMessages)
            showFragment(new MySiteMessageFragment());
        else if (v.getId() == R.id.btnFiles)
            showFragment(new MySiteFileFragment());
        else if (v.getId() == R.id.btnSettings)
            showFragment(new MySiteSettingsFragment());
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items belong to the fragment shown, which gets them next.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Helper.goToActivity(this, MenuActivity.class);
    }
}
