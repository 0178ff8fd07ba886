package com.rensabex.xwin.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Util;

/**
 * The app's start: the screens' container, the navigation drawer and the quick menu
 */
public class MainActivity extends AppCompatActivity {
    // Drawer items, in the order they are listed
    static final int[] items = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            final DrawerLayout drawerLayout = findViewById(R.id.dl);
            findViewById(R.id.me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });

            String[] titles = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                titles[i] = getResources().getString(items[i]);
            }
            ListView listView = findViewById(R.id.dr_li);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    open(items[position]);
                }
            });

            View.OnClickListener quickMenu = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawer.setMenu(MainActivity.this, v.getId());
                    open(v.getId());
                }
            };
            for (int id : Drawer.quickMenu) {
                findViewById(id).setOnClickListener(quickMenu);
            }

            if (savedInstanceState == null) {
                Drawer.setDefault(this, this);
                if (!Util.isNull(getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                    Drawer.get(this, this);
                }
            }
            new DBHelper(this).addTrack(this, Util.trackTypeMainActivity, "Start");
        } catch (Exception e) {
            new DBHelper(this).addTrack(this, Util.trackTypeMainActivity, "Start - Error: " + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    // Opens the screen of a drawer or quick-menu item
    void open(int item) {
        Fragment fragment = null;
        String name = null;
        switch (item) {
            default:
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(name).commit();
        }
    }
}
