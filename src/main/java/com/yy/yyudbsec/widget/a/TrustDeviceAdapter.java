/*
 * Lists trusted devices, one inflated row per record. Each row shows an icon picked from the
 * record's type and uses the record's appInfo text as the name. The row's icon and name views are
 * kept in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.yy.yyudbsec.widget.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.biz.account.AppRecord;

import java.util.List;

public class TrustDeviceAdapter extends BaseAdapter{
    private List<AppRecord> devices;
    private LayoutInflater inflater;
    
    /**
     * Holds the row's icon view, whose background is set per device, and its name text.
     */
    class TrustDeviceHolder {
        public View icon;
        public TextView nameView;
    }
    
    public TrustDeviceAdapter(Context context, List<AppRecord> devices){
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null device list counts as empty.
        if (null == devices) {
            return 0;
        } else {
            return devices.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (null == devices) {
            return null;
        } else {
            return devices.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrustDeviceHolder trustDeviceHolder = null;
        if (null != convertView) {
            trustDeviceHolder = (TrustDeviceHolder) convertView.getTag();
        } 
        // No holder means either there is no recycled view or it lacks the tag, and a new row is
        // inflated in both cases.
        if (null == trustDeviceHolder) {
            convertView = inflater.inflate(R.layout.manage_trustdevice_item, parent, false);
            trustDeviceHolder = new TrustDeviceHolder();
            trustDeviceHolder.icon = convertView.findViewById(R.id.manage_trustdevice_item_icon);
            trustDeviceHolder.nameView = (TextView) convertView
                    .findViewById(R.id.manage_trustdevice_item_text_devicename);
            convertView.setTag(trustDeviceHolder);
        }
        
        AppRecord device = devices.get(position);
        // The type is compared as a string. "1" gets the PC icon; any other type the phone icon,
        // the layout's default, so a recycled row does not keep the previous device's icon.
        if ("1".equals(device.getType())) {
            trustDeviceHolder.icon.setBackgroundResource(R.drawable.icon_trustdev_pc_online);
        } else if ("2".equals(device.getType())) {
            trustDeviceHolder.icon.setBackgroundResource(R.drawable.icon_trustdev_phone_online);
        } else {
            trustDeviceHolder.icon.setBackgroundResource(R.drawable.icon_trustdev_phone_online);
        }
        // appInfo is written even when null, which clears any text left from a recycled row.
        trustDeviceHolder.nameView.setText(device.appInfo);
        return convertView;
    }

}
