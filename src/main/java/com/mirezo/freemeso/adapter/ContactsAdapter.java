/*
 * Turns a list of ContactsModel entries into ListView rows that show a name and a phone number.
 * setmDatas swaps the list and redraws everything, and getView reuses recycled rows through a
 * ViewHolder kept in each row's tag.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.ContactsModel;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ContactsModel> mDatas;

    public ContactsAdapter(Context mContext, List<ContactsModel> mDatas) {
        this.mContext = mContext;
        this.mDatas=mDatas;
    }

    public void setmDatas(List<ContactsModel> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public List<ContactsModel> getmDatas(){
        return this.mDatas;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until one is supplied.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an item that moves to another place
        // in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View itemView;
        // A new row finds its two text views once and stores them in its tag, and a recycled row
        // reads them back, so only rows made by this method may be passed in as convertView.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts,null);
            holder.tv_name=itemView.findViewById(R.id.tv_name);
            holder.tv_phone=itemView.findViewById(R.id.tv_phone);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        ContactsModel model=mDatas.get(position);
        holder.tv_phone.setText(model.getContacts_phone_number());
        holder.tv_name.setText(model.getContacts_name());
        return itemView;
    }

    public class ViewHolder {
        TextView tv_name;
        TextView tv_phone;
    }


}
