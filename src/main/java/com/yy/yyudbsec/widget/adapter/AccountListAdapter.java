package com.yy.yyudbsec.widget.adapter;

import a.a.b_2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.image.AsyncImageView;

import java.util.List;

/**
 * 账号管理列表
 */
public class AccountListAdapter extends BaseAdapter{


	private LayoutInflater     mInflater;
	private List<AccountData>   mAccountList;
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show after
	 * notifyDataSetChanged(); a null list gives an empty adapter.
	 */
	public AccountListAdapter(Context context, List<AccountData> account_list){
		mAccountList = (List<AccountData>)account_list;
		mInflater = LayoutInflater.from(context);
    }

	public int getCount() { 
		return mAccountList == null ? 0 : mAccountList.size();
	}

	public Object getItem(int position) {
		return mAccountList == null ? null : mAccountList.get(position);
	}

	/**
	 * The position is the id, so ids are not stable when the list changes.
	 */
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

		// Creates a ViewHolder and store references to the children views
		// we want to bind data to.
		if (holder == null) {
			
			// Passing parent with false lets the row use the parent's layout params without being
			// attached to it.
			convertView = mInflater.inflate(R.layout.manage_account_cell, parent, false);
			holder = new ViewHolder();
			
			holder.imgAvatar = (AsyncImageView)convertView.findViewById(R.id.list_item_img_icon_account);
			holder.tvName = (TextView)convertView.findViewById(R.id.list_item_tx_name);
			holder.tvYYId = (TextView)convertView.findViewById(R.id.list_item_tx_name_yyid);
			holder.imgSelect = (ImageView)convertView.findViewById(R.id.account_select);
			holder.imgChange = (ImageView)convertView.findViewById(R.id.account_change);
			
			convertView.setTag(holder);
		}

		//获得数据相关资源
		AccountData data = mAccountList.get(position);
		
		// Rows with a positive mYyid show the number; otherwise the passport goes through b_2.a.
		if(data.mYyid > 0)
			holder.tvYYId.setText(String.valueOf(data.mYyid));
		else
			holder.tvYYId.setText(b_2.a(data.mPassport, 2, 2, 5));
		holder.imgAvatar.setUrl(data.mImageUrl);
		if(TextUtils.isEmpty(data.mNickName))
			holder.tvName.setText(b_2.a(data.mPassport, 2, 2, 5));
		else
			holder.tvName.setText(data.mNickName);
		// Only the active account, matched by mYYUid, shows the select mark. Both branches set
		// both images because recycled rows keep the previous row's visibility.
		if(GalneDexApplication.accountHelper.getActivedAccount() != null && 
				GalneDexApplication.accountHelper.getActivedAccount().mYYUid == data.mYYUid){
			holder.imgSelect.setVisibility(View.VISIBLE);
			holder.imgChange.setVisibility(View.INVISIBLE);
		}else{
			holder.imgChange.setVisibility(View.INVISIBLE);
			holder.imgSelect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public AsyncImageView imgAvatar;
		public TextView tvName;
		public TextView tvYYId;
		public ImageView imgSelect;
		public ImageView imgChange;
    }
}
