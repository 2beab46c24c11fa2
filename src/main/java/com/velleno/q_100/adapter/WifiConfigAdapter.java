/*
 * Binds a list of access point entries to list rows, one row per entry. getView reuses recycled
 * rows through a holder kept in each row's tag. It then fills in the network name and picks a
 * signal icon from the entry's numeric signal text. The entry's flags show or hide the selection
 * mark and the saved-password label.
 */
package com.velleno.q_100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.entity.APListVO;
import com.velleno.q_100.R;

import java.util.List;

public class WifiConfigAdapter extends BaseAdapter {


    private List<APListVO> APListVOs;

    private Context context;
    private LayoutInflater mInfalter;

    /**
     * Caches the four child views of a row so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView wifiSignal;
        TextView wifName;
        TextView saveWifiPassword;
        ImageView wifiSelect;
    }

    public WifiConfigAdapter(Context context, List<APListVO> APListVOs) {
        this.context = context;
        this.APListVOs = APListVOs;
        mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView do not check for null, so they run
        // only when the count is positive.
        return APListVOs == null ? 0 : APListVOs.size();
    }

    @Override
    public Object getItem(int position) {
        return APListVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if entries before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the list view does not supply the row root's
            // layout parameters.
            convertView = mInfalter.inflate(R.layout.item_wifi_info, null);
            holder = new ViewHolder();
            holder.wifiSignal = (ImageView) convertView.findViewById(R.id.iv_wifiSignal);
            holder.wifName = (TextView) convertView.findViewById(R.id.tv_wifiName);
            holder.wifiSelect = (ImageView) convertView.findViewById(R.id.iv_wifiSelect);
            holder.saveWifiPassword = (TextView) convertView.findViewById(R.id.tv_ap_wif);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder attached when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        APListVO APListVO = APListVOs.get(position);

        holder.wifName.setText(APListVO.getSsid());
        // Map the signal value to one of five strength icons
        int signal = Integer.parseInt(APListVO.getSignal());
        // Tests run top down, so each later bound only sees values below the previous one: a
        // signal of 75 fails 90 and 80, passes 70 and shows strength3, while anything under 60
        // shows strength1.
        if (signal >=90 && signal<=100){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength5);
        }else if (signal >=80){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength4);
        }else if (signal >=70){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength3);
        }else if (signal >=60){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength2);
        }else {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength1);
        }

        // Both branches set visibility explicitly because a recycled row keeps the state its
        // previous entry left.
        if(APListVO.isSelected()){
            holder.wifiSelect.setVisibility(View.VISIBLE);
        }else{
            holder.wifiSelect.setVisibility(View.GONE);
        }

        if (APListVO.isSavePassword()){
            holder.saveWifiPassword.setVisibility(View.VISIBLE);
        }else{
            holder.saveWifiPassword.setVisibility(View.GONE);
        }

        return convertView;
    }
}
