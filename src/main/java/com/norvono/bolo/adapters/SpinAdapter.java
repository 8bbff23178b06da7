/*
 * Feeds BoloType items to a spinner using the platform's simple spinner layouts. It replaces each
 * label's text with the type's bolotype string, both in the closed view and in the drop-down.
 */
package com.norvono.bolo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvono.bolo.model.BoloType;

import java.util.ArrayList;

public class SpinAdapter extends ArrayAdapter<BoloType> {

	public SpinAdapter(Context context, ArrayList<BoloType> values) {
		super(context, android.R.layout.simple_spinner_item, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter fills the TextView from toString, which BoloType doesn't override, so the
		// text is set again here.
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setText(getItem(position).getBolotype());
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setText(getItem(position).getBolotype());
		return label;
	}
}
