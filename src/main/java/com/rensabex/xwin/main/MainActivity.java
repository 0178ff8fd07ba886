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
import com.rensabex.xwin.game.GameTicketListTab;
import com.rensabex.xwin.game.dice.DiceTypeList;
import com.rensabex.xwin.game.lottery.LotteryTypeList;
import com.rensabex.xwin.game.slot.SlotList;
import com.rensabex.xwin.gateway.Gateway;
import com.rensabex.xwin.sport.SportGameJackpotList;
import com.rensabex.xwin.sport.SportGameMixMatchListTab;
import com.rensabex.xwin.sport.SportGameMultiple;
import com.rensabex.xwin.sport.SportTicketListTab;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.user.Friend;
import com.rensabex.xwin.user.ReviewInApp;
import com.rensabex.xwin.user.Setting;
import com.rensabex.xwin.user.SettingTab;
import com.rensabex.xwin.user.User;
import com.rensabex.xwin.virtual.VirtualGameJackpotList;
import com.rensabex.xwin.withdrawal.Withdrawal;
import com.rensabex.xwin.utils.Util;

/**
 * The app's start: the screens' container, the navigation drawer and the quick menu
 */
public class MainActivity extends AppCompatActivity {
    // Drawer items, in the order they are listed
    static final int[] items = {R.string.dr_user, R.string.dr_settingTab, R.string.dr_setting, R.string.dr_tutorialFAQ, R.string.dr_logList, R.string.dr_friend, R.string.dr_reviewInApp, R.string.dr_amountListTab, R.string.dr_accountLogList, R.string.dr_coinTab, R.string.dr_gateway, R.string.dr_withdrawal, R.string.dr_diceTypeList, R.string.dr_lotteryTypeList, R.string.dr_slotList, R.string.dr_gameTicketListTab, R.string.dr_sportGameMultiple, R.string.dr_sportVirtualTicketListTab, R.string.dr_archivedTab};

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
                } else {
                    // first start without an account: the sign-in screen, with skip
                    Bundle bundle = new Bundle();
                    bundle.putString("in", "1");
                    Connect connect = new Connect();
                    connect.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect, "Connect").addToBackStack("Connect").commit();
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
        Bundle bundle = new Bundle();
        switch (item) {
            case R.id.qme_sp_ga_ja:
                fragment = new SportGameJackpotList();
                break;

            case R.id.qme_sp_ga_mi:
                fragment = new SportGameMixMatchListTab();
                break;

            case R.id.qme_sp_tl:
                fragment = new SportTicketListTab();
                break;

            case R.id.qme_vi_ga_ja:
                fragment = new VirtualGameJackpotList();
                break;

            case R.string.dr_user:
                fragment = new User();
                break;

            case R.string.dr_settingTab:
                fragment = new SettingTab();
                break;

            case R.string.dr_setting:
                fragment = new Setting();
                break;

            case R.string.dr_tutorialFAQ:
                fragment = new TutorialFAQ();
                break;

            case R.string.dr_logList:
                fragment = new LogList();
                break;

            case R.string.dr_friend:
                fragment = new Friend();
                break;

            case R.string.dr_reviewInApp:
                fragment = new ReviewInApp();
                break;

            case R.string.dr_amountListTab:
                fragment = new AmountListTab();
                break;

            case R.string.dr_accountLogList:
                fragment = new AccountLogList();
                break;

            case R.string.dr_coinTab:
                fragment = new CoinTab();
                break;

            case R.string.dr_gateway:
                fragment = new Gateway();
                name = "Gateway";
                break;

            case R.string.dr_withdrawal:
                fragment = new Withdrawal();
                bundle.putString("f", "1");
                break;

            case R.string.dr_diceTypeList:
                fragment = new DiceTypeList();
                break;

            case R.string.dr_lotteryTypeList:
                fragment = new LotteryTypeList();
                break;

            case R.string.dr_slotList:
                fragment = new SlotList();
                break;

            case R.string.dr_gameTicketListTab:
                fragment = new GameTicketListTab();
                break;

            case R.string.dr_sportGameMultiple:
                fragment = new SportGameMultiple();
                name = "SportGameMultiple";
                break;

            case R.string.dr_sportVirtualTicketListTab:
                fragment = new SportVirtualTicketListTab();
                break;

            case R.string.dr_archivedTab:
                fragment = new ArchivedTab();
                break;

            default:
                break;
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(name).commit();
        }
    }
}
