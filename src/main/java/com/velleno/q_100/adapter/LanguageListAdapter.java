/*
 * Adapts a list of LanguageModel for a ListView, recycling rows through a ViewHolder kept in each
 * view's tag. Which row shows the check mark depends only on each model's isCheck flag, so the
 * caller sets the flags and refreshes the list.
 */
package com.velleno.q_100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.model.LanguageModel;

import java.util.List;

/**
 * Rows of the language list; the chosen language shows a check mark.
 */
public class LanguageListAdapter extends BaseAdapter {

    private List<LanguageModel> languageModels;
    private LayoutInflater mInfalter;

    /**
     * Caches the two child views, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView name;
        ImageView check;
    }

    public LanguageListAdapter(Context context, List<LanguageModel> languageModels) {
        this.languageModels = languageModels;
        mInfalter = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return languageModels.size();
    }

    @Override
    public Object getItem(int position) {
        return languageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_language, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_language_tv);
            holder.check = (ImageView) convertView.findViewById(R.id.item_language_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LanguageModel languageModel = languageModels.get(position);
        holder.name.setText(languageModel.getName());
        // INVISIBLE keeps the mark's space, so names line up whether or not they are checked.
        holder.check.setVisibility(languageModel.isCheck() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
