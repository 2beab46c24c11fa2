/*
 * Adapts a list of MenuModel, each a title and an icon resource, for a ListView. Rows are recycled
 * through a ViewHolder stored in the view's tag. This adapter draws no selection; the ListView's
 * choice mode shows which section is current.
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
import com.velleno.q_100.model.MenuModel;

import java.util.List;

/**
 * Rows of the side menu. The ListView's single choice marks the current section.
 */
public class MenuAdapter extends BaseAdapter {

    private List<MenuModel> menuModels;
    private LayoutInflater mInfalter;

    /**
     * Caches the icon and title views of a row for reuse.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
    }

    public MenuAdapter(Context context, List<MenuModel> menuModels) {
        this.menuModels = menuModels;
        mInfalter = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuModels.size();
    }

    @Override
    public Object getItem(int position) {
        return menuModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_menu, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_menu_iv);
            holder.title = (TextView) convertView.findViewById(R.id.item_menu_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuModel menuModel = menuModels.get(position);
        holder.title.setText(menuModel.getTitle());
        // An icon missing from the array comes as -1 and shows none.
        if (menuModel.getIconResId() > 0) {
            holder.icon.setImageResource(menuModel.getIconResId());
        } else {
            // A recycled row would otherwise keep the icon of the item it showed before.
            holder.icon.setImageDrawable(null);
        }
        return convertView;
    }
}
