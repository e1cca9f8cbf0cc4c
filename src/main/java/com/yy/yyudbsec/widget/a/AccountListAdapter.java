/*
 * Shows stored accounts in a list, one inflated cell per account, with the avatar loaded from its
 * image URL, a name line and an ID line. Rows are recycled through a ViewHolder kept in the view's
 * tag, so child lookups run once per inflated cell. The row of the account that the application
 * helper reports as active gets a visible selection mark.
 */
package com.yy.yyudbsec.widget.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.mask.PasswordUtils;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.image.AsyncImageView;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    
    private List<AccountData> accounts;
    private LayoutInflater inflater;
    
    /**
     * Cached child views of one cell, stored as that cell's tag.
     */
    class ViewHolder {
        public AsyncImageView icon;
        public TextView nameView;
        public TextView yyidView;
        public ImageView selectMark;
        public ImageView changeMark;
    }
    
    public AccountListAdapter(Context context, List<AccountData> accounts) {
        this.accounts = accounts;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        if (null == accounts) {
            return 0;
        } else {
            return accounts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (null == accounts) {
            return null;
        } else {
            return accounts.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView !=  null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view without a ViewHolder tag is replaced by a fresh inflation rather than
        // reused.
        if (null == holder) {
            convertView = inflater.inflate(R.layout.manage_account_cell, parent, false);
            holder = new ViewHolder();
            holder.icon = (AsyncImageView)convertView.findViewById(R.id.list_item_img_icon_account);
            holder.nameView = (TextView)convertView.findViewById(R.id.list_item_tx_name);
            holder.yyidView = (TextView)convertView.findViewById(R.id.list_item_tx_name_yyid);
            holder.selectMark = (ImageView)convertView.findViewById(R.id.account_select);
            holder.changeMark = (ImageView)convertView.findViewById(R.id.account_change);
            convertView.setTag(holder);
        }
        
        AccountData account = accounts.get(position);
        // A positive YY ID is shown as a number; zero or a negative value falls back to the masked
        // passport.
        if (account.mYyid > 0) {
            holder.yyidView.setText(String.valueOf(account.mYyid));
        } else {
            holder.yyidView.setText(PasswordUtils.maskSpan(account.mPassport, 2, 2, 5));
        }
        
        holder.icon.setUrl(account.mImageUrl);
        // With no nickname the name line also shows the masked passport, so both lines can hold
        // the same text.
        if (TextUtils.isEmpty(account.mNickName)) {
            holder.nameView.setText(PasswordUtils.maskSpan(account.mPassport, 2, 2, 5));
        } else {
            holder.nameView.setText(account.mNickName);
        }
        
        // Accounts match by mYYUid. Both marks are set on every call, so a recycled cell never
        // keeps the previous row's state; the change mark ends hidden in either branch.
        if (null != GalneDexApplication.accountHelper.getActivedAccount() &&
                 GalneDexApplication.accountHelper.getActivedAccount().mYYUid == account.mYYUid) {
            holder.selectMark.setVisibility(View.VISIBLE);
            holder.changeMark.setVisibility(View.INVISIBLE);
        } else {
            holder.changeMark.setVisibility(View.INVISIBLE);
            holder.selectMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
