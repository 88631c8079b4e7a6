/*
 * Backs a single-choice list of strings in which each row is a radio button, with the chosen index
 * kept in the adapter rather than in the rows. getView builds or reuses a row, sets its text,
 * checks it only if its position equals the selection, and stores the position in the button's
 * tag. A click reads that tag back, records the index and text, and redraws the list. Callers read
 * the choice through getSelectedItem or getSelectedText, and deleteSelectedPosition removes the
 * chosen entry.
 */
package com.syrelio.isr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

public class GridListAdapter extends BaseAdapter {

    
    private Context context;
    private ArrayList<String> arrayList;
    private LayoutInflater inflater;
    private boolean isListView;
    /**
     * -1 means nothing is chosen; getSelectedItem and deleteSelectedPosition check for it before
     * indexing the list.
     */
    private int selectedPosition = -1;
    /**
     * Holds the text of the last clicked row, but setSelectedText can overwrite it, so it may
     * differ from the entry at selectedPosition.
     */
    private String selectedText = "";

    public GridListAdapter(Context aContext,  ArrayList<String> list, boolean isListView) {
        context = aContext;
        arrayList = list;
        this.isListView = isListView;
        inflater = LayoutInflater.from(context);
    }

    public String getSelectedText()
    {
        return selectedText;
    }

    public void setSelectedText(String currText)
    {
        selectedText = currText;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A reused row keeps its ViewHolder in the view tag, so the button lookup runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.radio_btn_row, parent, false);
            holder.radioButton = convertView.findViewById(R.id.radioButtonIp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.radioButton.setText(arrayList.get(position));
        // The checked state is set on every bind because a recycled row may still show the check
        // from the position it showed before.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });
        return convertView;
    }

    private void itemCheckChanged(View v) {
        // The position comes from the tag set in getView. notifyDataSetChanged then rebinds every
        // visible row, which clears the old check.
        selectedPosition = (Integer) v.getTag();
        selectedText = ((RadioButton)v).getText().toString();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RadioButton radioButton;
    }

    public String getSelectedItem()
    {
        if (selectedPosition != -1)
            return arrayList.get(selectedPosition);
        else
            return "";
    }

    public void deleteSelectedPosition() {
        if (selectedPosition != -1) {
            // Removal by index shifts later entries down by one, so the selection is cleared
            // rather than left pointing at a different entry.
            arrayList.remove(selectedPosition);
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }
}
