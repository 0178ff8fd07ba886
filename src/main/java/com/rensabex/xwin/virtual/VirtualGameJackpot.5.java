package com.rensabex.xwin.virtual;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import java.util.ArrayList;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VirtualGameJackpot extends Fragment
{
    private String gameId;
    private String edit;
    private String ticketId;
    private String type;
    private long deadline;
    private double formRatio;
    private double maxCost;
    private CustomGridView gridView;
    private TextView cost;
    private int costType;
    private int viewPagerCount = 5;

    class Adapter2 extends FragmentStatePagerAdapter
    {
        Adapter2(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString("ty", Integer.toString(position + 1));
                Fragment fragment = new VirtualGameJackpotInfo();
                fragment.setArguments(bundle);

                return fragment;
            }
            catch(Exception e)
            {
                try
                {
                    if(edit.equals("1"))
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Game Info - Error: " + e.getMessage());
                    else
                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Game Info - Error: " + e.getMessage());
                }
                catch(Exception ignore) {}

                return null;
            }
        }

        @Override
        public int getCount()
        {
            return viewPagerCount;
        }
    }

    class Adapter1 extends ArrayAdapter<Item>
    {
        private ArrayList<Item> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface;

        Adapter1(Context context, int textViewResourceId, ArrayList<Item> arrayList)
        {
            super(context, textViewResourceId, arrayList);
            layoutInflater = LayoutInflater.from(context);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        }

        @NonNull
        @Override
        public View getView(int position, View v, @NonNull ViewGroup vg)
        {
            ViewHolder holder;
            try
            {
                if (v != null)
                    {holder = (ViewHolder) v.getTag();}
                else
                {
                    v = layoutInflater.inflate(R.layout.virtual_ticket_item, null);
                    holder = new ViewHolder();
                    holder.linearLayout = v.findViewById(R.id.ll);
                    holder.relativeLayout = v.findViewById(R.id.rl);
                    holder.relativeLayout.addView(layoutInflater.inflate(Util.isNull(ticketId) && deadline <= 0 ? R.layout.virtual_ticket_item_rl2:R.layout.virtual_ticket_item_rl1, null));
                    holder.stateParent = v.findViewById(R.id.stp);
                    holder.deadline = v.findViewById(R.id.dl);
                    holder.live = v.findViewById(R.id.li);
                    holder.state = v.findViewById(R.id.st);
                    holder.segment1 = v.findViewById(R.id.se1);
                    holder.host = v.findViewById(R.id.ho);
                    holder.sc_t1 = v.findViewById(R.id.sc_t1);
                    holder.sc_p0_t1 = v.findViewById(R.id.sc_p0_t1);
                    holder.po_t1 = v.findViewById(R.id.po_t1);
                    holder.type = v.findViewById(R.id.ty);
                    holder.extra = v.findViewById(R.id.ex);
                    holder.photo1 = v.findViewById(R.id.ph1);
                    holder.photo2 = v.findViewById(R.id.ph2);
                    holder.photo3 = v.findViewById(R.id.ph3);
                    holder.sc_t2 = v.findViewById(R.id.sc_t2);
                    holder.sc_p0_t2 = v.findViewById(R.id.sc_p0_t2);
                    holder.po_t2 = v.findViewById(R.id.po_t2);
                    holder.guest = v.findViewById(R.id.gu);
                    holder.segment2 = v.findViewById(R.id.se2);
                    holder.infoParent = v.findViewById(R.id.inp);
                    holder.info = v.findViewById(R.id.in);
                    v.setTag(holder);
                }

                //model
                JSONObject result = arrayList.get(position).getResult();
                if(Util.isNull(ticketId) && deadline <= 0)
                {
                    holder.sc_t1.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility(View.GONE);
                    holder.photo1.setVisibility(View.GONE);
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                    holder.sc_t2.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(result.has("sc_p0_t1") || result.has("sc_p0_t2"))
                    {
                        holder.sc_t1.setVisibility(View.VISIBLE);
                        holder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                        holder.photo1.setVisibility(View.VISIBLE);
                        holder.photo2.setVisibility(View.VISIBLE);
                        holder.photo3.setVisibility(View.VISIBLE);
                        holder.sc_t2.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.sc_t1.setVisibility(View.GONE);
                        holder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                        holder.photo1.setVisibility(View.VISIBLE);
                        holder.photo2.setVisibility(View.VISIBLE);
                        holder.photo3.setVisibility(View.VISIBLE);
                        holder.sc_t2.setVisibility(View.GONE);
                    }
                }
                holder.linearLayout.setBackgroundColor(Color.parseColor((arrayList.get(position).getRow()) % 2 == 0 ? "#639834":"#79b93f"));
                if(Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-"))
                {
                    if(arrayList.get(position).getDeadline() > 0)
                    {
                        long second = arrayList.get(position).getDeadline() / 1000;
                        String showTime;
                        if(second / 86400 == 1)
                            showTime = String.format("%02d day", second / 86400);
                        else if(second / 86400 > 0)
                            showTime = String.format("%02d days", second / 86400);
                        else
                            showTime = String.format("%02d:%02d:%02d", (second % 86400) / 3600, ((second % 86400) % 3600) / 60, ((second % 86400) % 3600) % 60);
                        holder.deadline.setText(showTime);
                    }
                    else
                        {holder.deadline.setText("");}
                }
                else
                    {holder.deadline.setText("");}
                holder.deadline.setTypeface(typeface);
                holder.live.setVisibility(result.has("li") && result.getString("li").equals("1") ? View.VISIBLE:View.GONE);
                holder.state.setText((Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-")) ? "":arrayList.get(position).getState());
                holder.state.setTypeface(typeface);
                holder.host.setText(arrayList.get(position).getHost());
                holder.host.setTypeface(typeface);
                holder.sc_p0_t1.setText(result.has("sc_p0_t1") ? result.getString("sc_p0_t1"):"");
                holder.sc_p0_t1.setTypeface(typeface);
                holder.sc_p0_t2.setText(result.has("sc_p0_t2") ? result.getString("sc_p0_t2"):"");
                holder.sc_p0_t2.setTypeface(typeface);
                holder.po_t1.setText("");
                holder.po_t1.setTypeface(typeface);
                holder.po_t2.setText("");
                holder.po_t2.setTypeface(typeface);
                holder.guest.setText(arrayList.get(position).getGuest());
                holder.guest.setTypeface(typeface);
                holder.type.setText(arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText());
                holder.type.setTypeface(typeface);
                if(!Util.isNull(ticketId) || deadline > 0)
                {
                    holder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                    holder.extra.setTypeface(typeface);
                    holder.photo1.setTypeface(typeface);
                    holder.photo1.setTextColor(Color.parseColor("#50000000"));
                    holder.photo1.setBackgroundResource(R.drawable.round_17);
                    holder.photo2.setTypeface(typeface);
                    holder.photo2.setTextColor(Color.parseColor("#50000000"));
                    holder.photo2.setBackgroundResource(R.drawable.round_17);
                    holder.photo3.setTypeface(typeface);
                    holder.photo3.setTextColor(Color.parseColor("#50000000"));
                    holder.photo3.setBackgroundResource(R.drawable.round_17);
                    switch(Integer.parseInt(arrayList.get(position).getType()))
                    {
                        case 1:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "3":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "5":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "6":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "7":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 2:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 3:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("O");
                            holder.photo3.setText("U");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 4:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 5:
                            holder.photo1.setText("1X");
                            holder.photo2.setText("12");
                            holder.photo3.setText("2X");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 6:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 7:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 8:
                            holder.photo1.setText("1");
                            holder.photo2.setText("N");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 9:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 10:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 11:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("E");
                            holder.photo3.setText("O");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 12:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                    }

                    //event
                    //click
                    if((Util.isNull(ticketId) && deadline > 0) || edit.equals("1"))
                    {
                        final ViewHolder viewHolder = holder;
                        holder.photo1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v2)
                            {
                                try
                                {
                                    switch(Integer.parseInt(arrayList.get(position).getType()))
                                    {
                                        case 1:
                                            boolean black = viewHolder.photo1.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo1.setTextColor(black ? Color.parseColor("#79b93f"):Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(black ? R.drawable.round_5:R.drawable.round_17);
                                            String photocol = Util.getPhotocol(gridView, "#79b93f");
                                            if(photocol.equals("0"))
                                                return;
                                            String amount = Util.getAmount(photocol, false, formRatio);
                                            if(amount.equals("-1"))
                                                return;
                                            if(Double.parseDouble(amount) <= maxCost)
                                                cost.setText(Util.format(Double.parseDouble(amount)));
                                            else
                                            {
                                                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                VirtualGameErrorDialogFragment vgedf = new VirtualGameErrorDialogFragment();
                                                vgedf.setArguments(bundle);
                                                vgedf.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_17);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        if(!Util.isNull(ticketId))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    }
                                    catch(Exception ignore) {}
                                }
                            }
                        });
                        holder.photo1.setEnabled(true);
                        holder.photo2.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v2)
                            {
                                try
                                {
                                    switch(Integer.parseInt(arrayList.get(position).getType()))
                                    {
                                        case 1:
                                            boolean black = viewHolder.photo2.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo2.setTextColor(black ? Color.parseColor("#79b93f"):Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(black ? R.drawable.round_5:R.drawable.round_17);
                                            String photocol = Util.getPhotocol(gridView, "#79b93f");
                                            if(photocol.equals("0"))
                                                return;
                                            String amount = Util.getAmount(photocol, false, formRatio);
                                            if(amount.equals("-1"))
                                                return;
                                            if(Double.parseDouble(amount) <= maxCost)
                                                cost.setText(Util.format(Double.parseDouble(amount)));
                                            else
                                            {
                                                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                VirtualGameErrorDialogFragment vgedf = new VirtualGameErrorDialogFragment();
                                                vgedf.setArguments(bundle);
                                                vgedf.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_17);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        if(!Util.isNull(ticketId))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    }
                                    catch(Exception ignore) {}
                                }
                            }
                        });
                        holder.photo2.setEnabled(true);
                        holder.photo3.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v2)
                            {
                                try
                                {
                                    switch(Integer.parseInt(arrayList.get(position).getType()))
                                    {
                                        case 1:
                                            boolean black = viewHolder.photo3.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo3.setTextColor(black ? Color.parseColor("#79b93f"):Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(black ? R.drawable.round_5:R.drawable.round_17);
                                            String photocol = Util.getPhotocol(gridView, "#79b93f");
                                            if(photocol.equals("0"))
                                                return;
                                            String amount = Util.getAmount(photocol, false, formRatio);
                                            if(amount.equals("-1"))
                                                return;
                                            if(Double.parseDouble(amount) <= maxCost)
                                                cost.setText(Util.format(Double.parseDouble(amount)));
                                            else
                                            {
                                                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo3.setBackgroundResource(R.drawable.round_17);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                VirtualGameErrorDialogFragment vgedf = new VirtualGameErrorDialogFragment();
                                                vgedf.setArguments(bundle);
                                                vgedf.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        if(!Util.isNull(ticketId))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    }
                                    catch(Exception ignore) {}
                                }
                            }
                        });
                        holder.photo3.setEnabled(true);
                    }
                    else
                    {
                        holder.photo1.setEnabled(false);
                        holder.photo2.setEnabled(false);
                        holder.photo3.setEnabled(false);
                    }
                }
                holder.info.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v2)
                    {
                        try
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", arrayList.get(position).getSport());
                            bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                            bundle.putString("mid", arrayList.get(position).getMatchId());
                            bundle.putString("fty", arrayList.get(position).getType());
                            bundle.putString("ftyt", arrayList.get(position).getTypeText());
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            bundle.putString("pet", arrayList.get(position).getPeriodText());
                            VirtualMatchDialogFragment vgmdf = new VirtualMatchDialogFragment();
                            vgmdf.setArguments(bundle);
                            vgmdf.show(getActivity().getSupportFragmentManager(), "VirtualMatchDialogFragment");

                            if(!Util.isNull(ticketId))
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                            else
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match");
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                if(!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match - Error: " + e.getMessage());
                            }
                            catch(Exception ignore) {}
                        }
                    }
                });
            }
            catch(Exception e)
            {
                try
                {
                    if(!Util.isNull(ticketId))
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    else
                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Get View - Error: " + e.getMessage());
                }
                catch(Exception ignore) {}
            }

            return v;
        }

        class ViewHolder
        {
            LinearLayout linearLayout;
            RelativeLayout relativeLayout;
            RelativeLayout stateParent;
            TextView deadline;
            GifImageView live;
            TextView state;
            View segment1;
            TextView host;
            RelativeLayout sc_t1;
            TextView sc_p0_t1;
            TextView po_t1;
            TextView type;
            TextView extra;
            TextView photo1;
            TextView photo2;
            TextView photo3;
            RelativeLayout sc_t2;
            TextView sc_p0_t2;
            TextView po_t2;
            TextView guest;
            View segment2;
            RelativeLayout infoParent;
            ImageView info;
        }
    }
}
