/*
 * Holds every screen as a fragment in one container, replacing it on a drawer item, a quick-menu
 * button or a tapped notification and adding each change to the back stack. onCreate wires the
 * drawer and quick menu, opens the home screen through Drawer.setDefault, then either refreshes
 * the user's data through Drawer.get or, with no stored "uc", puts Connect on top, and then
 * handles a launching notification. setItems builds the drawer's titles together with shown, so a
 * tapped position maps back to its string id; Drawer.get calls it again once the gem status is
 * known.
 */
package com.rensabex.xwin.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.agent.AgentTab;
import com.rensabex.xwin.game.GameTicketListTab;
import com.rensabex.xwin.game.dice.Dice;
import com.rensabex.xwin.game.dice.DiceTicketList;
import com.rensabex.xwin.game.dice.DiceTypeList;
import com.rensabex.xwin.game.lottery.Lottery;
import com.rensabex.xwin.game.lottery.LotteryTicketList;
import com.rensabex.xwin.game.lottery.LotteryTypeList;
import com.rensabex.xwin.game.slot.Slot;
import com.rensabex.xwin.game.slot.SlotList;
import com.rensabex.xwin.gateway.Gateway;
import com.rensabex.xwin.sport.SportGameJackpot;
import com.rensabex.xwin.sport.SportGameJackpotList;
import com.rensabex.xwin.sport.SportGameMixMatchListTab;
import com.rensabex.xwin.sport.SportGameMultiple;
import com.rensabex.xwin.sport.SportTicket;
import com.rensabex.xwin.sport.SportTicketListTab;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.user.Follow;
import com.rensabex.xwin.user.Friend;
import com.rensabex.xwin.user.ReviewInApp;
import com.rensabex.xwin.user.Setting;
import com.rensabex.xwin.user.SettingTab;
import com.rensabex.xwin.user.User;
import com.rensabex.xwin.virtual.VirtualGameJackpot;
import com.rensabex.xwin.virtual.VirtualGameJackpotList;
import com.rensabex.xwin.virtual.VirtualTicket;
import com.rensabex.xwin.virtual.VirtualTicketListTab;
import com.rensabex.xwin.withdrawal.Withdrawal;
import com.rensabex.xwin.utils.Util;

/**
 * The app's start: the screens' container, the navigation drawer and the quick menu
 */
public class MainActivity extends AppCompatActivity {
    // Drawer items, in the order they are listed
    static final int[] items = {R.string.dr_user, R.string.dr_settingTab, R.string.dr_setting, R.string.dr_tutorialFAQ, R.string.dr_logList, R.string.dr_friend, R.string.dr_reviewInApp, R.string.dr_amountListTab, R.string.dr_accountLogList, R.string.dr_coinTab, R.string.dr_gateway, R.string.dr_withdrawal, R.string.dr_diceTypeList, R.string.dr_lotteryTypeList, R.string.dr_slotList, R.string.dr_gameTicketListTab, R.string.dr_sportGameMultiple, R.string.dr_sportVirtualTicketListTab, R.string.dr_archivedTab};
    // The drawer items listed now
    List<Integer> shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception during setup is only written as a track; the activity stays up with
        // whatever was wired before the failure.
        try {
            final DrawerLayout drawerLayout = findViewById(R.id.dl);
            // A click on this view opens the drawer from the start edge.
            findViewById(R.id.me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });

            // Must run before the list listener below is used, since that listener reads shown;
            // Drawer.get rebuilds the list later.
            setItems();
            ListView listView = findViewById(R.id.dr_li);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    // Positions index shown, not items: with withdrawal hidden, position 11 is
                    // dr_diceTypeList, whereas index 11 of items is dr_withdrawal.
                    open(shown.get(position));
                }
            });

            // One listener for all four buttons: it marks the tapped one and passes its view id to
            // open, which maps it like a drawer item.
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

            // Only on first creation: after a recreation the fragment manager restores the screens
            // itself, so repeating this would stack a second home screen and reopen the same
            // notification.
            if (savedInstanceState == null) {
                Drawer.setDefault(this, this);
                // A stored "uc" that is not empty per Util.isNull leads to a data refresh;
                // otherwise Connect, with "in" set to "1", goes on top of the home screen just
                // opened.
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
                // A notification that launched the activity opens its screen above the home
                // screen.
                notification(getIntent());
            }
            // Runs on every creation; for a service that is already running, Android delivers
            // another start to it instead of making a second instance.
            startService(new Intent(this, NotificationService.class));
            new DBHelper(this).addTrack(this, Util.trackTypeMainActivity, "Start");
        } catch (Exception e) {
            new DBHelper(this).addTrack(this, Util.trackTypeMainActivity, "Start - Error: " + e.getMessage());
        }
    }

    // Lists the drawer items; withdrawal only where the code shows it (gem status "2" or a "-S" version)
    void setItems() {
        // Fresh lists on each call, so a second call replaces the drawer's entries instead of
        // appending to them.
        shown = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int item : items) {
            try {
                // Withdrawal is left out unless gemStatus is "2" or the versionName ends with
                // "-S"; for status "2" the package lookup is skipped. For example, status "1" with
                // a versionName lacking that suffix hides it.
                if (item == R.string.dr_withdrawal && !Drawer.gemStatus.equals("2") && !getPackageManager().getPackageInfo(getPackageName(), 0).versionName.endsWith("-S")) {
                    continue;
                }
            } catch (Exception e) {
                // A failed lookup, or a null versionName, also hides withdrawal; no other item
                // reaches this catch, since for them the check stops at its first test.
                continue;
            }
            shown.add(item);
            titles.add(getResources().getString(item));
        }
        ((ListView) findViewById(R.id.dr_li)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent instead of the one that first started the
        // activity.
        setIntent(intent);
        notification(intent);
    }

    // Opens the screen a tapped notification names ("in", with its id "da") and takes the notification away
    void notification(Intent intent) {
        try {
            // The tag "nta" and id "nid" cancel the posted notification; without "nid" the id 0 is
            // used, and without "nta" nothing is cancelled.
            if (intent.hasExtra("nta")) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getStringExtra("nta"), intent.getIntExtra("nid", 0));
            }
            String in = intent.getStringExtra("in");
            // A plain launch has no "in" and ends here.
            if (in == null) {
                return;
            }
            // May be null; it is passed as it is to the screens that take an id.
            String da = intent.getStringExtra("da");
            Fragment fragment;
            Bundle bundle = new Bundle();
            // Codes without a case, such as "4", return without opening anything or writing a
            // track.
            switch (in) {
                case "3":
                    fragment = new MessageList();
                    break;
                case "5":
                    fragment = new Follow();
                    break;
                case "6":
                    fragment = new SportGameJackpotList();
                    break;
                case "7":
                    fragment = new SportGameJackpot();
                    bundle.putString("gid", da);
                    break;
                case "8":
                    fragment = new SportTicketListTab();
                    break;
                case "9":
                    fragment = new SportTicket();
                    bundle.putString("tid", da);
                    break;
                case "10":
                    fragment = new LotteryTicketList();
                    bundle.putString("ty", "0");
                    break;
                case "11":
                    fragment = new Lottery();
                    bundle.putString("ltid", da);
                    break;
                case "12":
                    fragment = new DiceTicketList();
                    bundle.putString("ty", "0");
                    break;
                case "13":
                    fragment = new Dice();
                    bundle.putString("dtid", da);
                    break;
                case "14":
                    fragment = new VirtualGameJackpotList();
                    break;
                case "15":
                    fragment = new VirtualGameJackpot();
                    bundle.putString("gid", da);
                    break;
                case "16":
                    fragment = new VirtualTicketListTab();
                    break;
                case "17":
                    fragment = new VirtualTicket();
                    bundle.putString("tid", da);
                    break;
                case "18":
                    fragment = new AgentTab();
                    bundle.putString("ty", "2");
                    break;
                case "19":
                    // Shows a dialog instead of a screen and returns before the track below is
                    // written.
                    new UpdateDialogFragment().show(getSupportFragmentManager(), "UpdateDialogFragment");
                    return;
                case "20":
                    fragment = new SlotList();
                    break;
                case "21":
                    fragment = new Slot();
                    bundle.putString("ssid", da);
                    break;
                default:
                    return;
            }
            fragment.setArguments(bundle);
            // commit would throw once the activity's state is saved, which can already be so when
            // a new intent arrives; this variant goes ahead, and the change may be lost if the
            // activity is then restored from that state.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
            // Written only after the screen was opened.
            new DBHelper(this).addTrack(this, Util.trackTypeMainActivity, "Notification " + in);
        } catch (Exception e) {
            new DBHelper(this).addTrack(this, Util.trackTypeMainActivity, "Notification - Error: " + e.getMessage());
        }
    }

    // Opens the screen of a drawer or quick-menu item
    void open(int item) {
        // Ids with no case leave fragment null, and the check at the end then opens nothing.
        Fragment fragment = null;
        // Back-stack name; only Gateway and SportGameMultiple get one, so only their entries can
        // be found by name, e.g. with popBackStack("Gateway", ...).
        String name = null;
        Bundle bundle = new Bundle();
        switch (item) {
            // Quick-menu view ids and drawer string ids share one switch; resource ids carry their
            // type, so an R.id value never equals an R.string value.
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
                // From the drawer, Gateway always gets "ty" set to "1" and "co" set to "1000".
                bundle.putString("ty", "1");
                bundle.putString("co", "1000");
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
            // Unlike notification, this uses commit, which throws if the state is already saved;
            // each call adds a back-stack entry, so Back returns to the previous screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(name).commit();
        }
    }
}
