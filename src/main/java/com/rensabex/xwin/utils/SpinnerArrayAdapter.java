/*
 * String adapter for spinners that applies one font to both the selected-item view and every
 * drop-down row. The font is loaded from assets once, in the constructor, and shared by all rows.
 */
package com.rensabex.xwin.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom Font for Spinner 
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {
	
	private Typeface typeface;
	
	
	public SpinnerArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		
		this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on the layout passed as textViewResourceId having a TextView root, which
		// this ArrayAdapter constructor also requires.
		View view = super.getView(position, convertView, parent);
		((TextView) view).setTypeface(typeface);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		((TextView) view).setTypeface(typeface);
		return view;
	}
	
}
