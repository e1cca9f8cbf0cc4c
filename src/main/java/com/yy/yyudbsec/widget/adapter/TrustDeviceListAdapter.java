package com.yy.yyudbsec.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.biz.account.TrustDevice;

import java.util.List;

public class TrustDeviceListAdapter extends BaseAdapter{

	private LayoutInflater     mInflater;
	private List<TrustDevice>   mAccountList;
	
	/**
	 * The list is used as given, and a null list counts as empty.
	 */
	public TrustDeviceListAdapter(Context context, List<TrustDevice> account_list){
		mAccountList = (List<TrustDevice>)account_list;
		mInflater = LayoutInflater.from(context);
    }

	public int getCount() { 
		return mAccountList == null ? 0 : mAccountList.size();
	}

	public Object getItem(int position) {
		return mAccountList == null ? null : mAccountList.get(position);
	}

	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder = null;

		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView != null) {
			// A recycled row brings its holder back through the tag set below.
			holder = (ViewHolder) convertView.getTag();
		}

		// Creates a ViewHolder and store references to the two children views
		// we want to bind data to.
		if (holder == null) {
			convertView = mInflater.inflate(R.layout.manage_trustdevice_item, parent, false);
			holder = new ViewHolder();
			
			holder.imgAvatar = (View)convertView.findViewById(R.id.manage_trustdevice_item_icon);
			holder.tvName = (TextView)convertView.findViewById(R.id.manage_trustdevice_item_text_devicename);
			
			convertView.setTag(holder);
		}

		//获得数据相关资源
		TrustDevice device = mAccountList.get(position);
		// Type "1" gets the PC icon. Any other type gets the layout's default phone icon, so a
		// recycled row does not keep the previous device's icon.
		if("1".equals(device.getType()))
			holder.imgAvatar.setBackgroundResource(R.drawable.icon_trustdev_pc_online);
		else if("2".equals(device.getType()))
			holder.imgAvatar.setBackgroundResource(R.drawable.icon_trustdev_phone_online);
		else
			holder.imgAvatar.setBackgroundResource(R.drawable.icon_trustdev_phone_online);
		
		holder.tvName.setText(device.appinfo);
		
		return convertView;
	}

	class ViewHolder {
		public View imgAvatar;
		public TextView tvName;
    }
}
