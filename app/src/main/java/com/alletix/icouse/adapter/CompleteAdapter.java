/*
 * Shows completed downloads in a list whose row 0 is a header and whose other rows each show one
 * CacheDbBean's title and size. The constructor inserts a null placeholder at index 0 of the
 * caller's own list, so row positions and list indices match directly. getView inflates a new view
 * for every row. A row's delete icon logs, refreshes the list and fetches the CacheDbCenter
 * instance.
 */
package com.alletix.icouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletix.db.CacheDbCenter;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.icouse.R;
import com.alletix.icouse.utils.LogUtils;

import java.util.List;

/**
 * Completed-download list whose row 0 is a header layout; rows from 1 up each bind the CacheDbBean
 * at that same list index.
 */
public class CompleteAdapter extends BaseAdapter {
     private Context context;
     private List<CacheDbBean> list;
    public CompleteAdapter(Context context,List<CacheDbBean> list){
        this.context=context;
        this.list=list;
        if (list!=null){
            // This changes the caller's list and shifts every bean up one index; passing the same
            // list to a second adapter adds a second null.
            list.add(0, null);
        }
    }
    @Override
    public int getCount() {
        // The count includes the header placeholder, so three beans give four rows; a null list
        // gives zero.
        int size=0;
        if (list!=null){
             size= list.size();}
        return size;
    }
    @Override
    public Object getItem(int position) {
        // Position 0 returns the null placeholder.
        return  list==null?null:list.get(position) ;
    }
    @Override
    public long getItemId(int position) {
        LogUtils.e("print","getItemId"+position+list.toString());
        // The ID is just the row position, so it follows the row, not the bean.
        return position;
    }
    @Override
    public View getView(int position, View convertView,final ViewGroup parent) {
        LogUtils.e("print","getView...+"+position);
        View view=null;

        /**下载完成头部布局*/
        if (position==0){
             // With a null root, layout parameters from the header XML's root element are not
             // applied.
             view= LayoutInflater.from(context).inflate(R.layout.download_complete_head_item, null);

         }else {
            LogUtils.e("print","getView...2");

            // A new row view is inflated on every call and convertView is ignored, so nothing from
            // an earlier row carries over.
            view=LayoutInflater.from(context).inflate(R.layout.complete_listview_item, parent, false);
            TextView titleTV=(TextView)view.findViewById(R.id.complete_item_title);
            TextView memoryTV=(TextView)view.findViewById(R.id.memory);
            ImageView deleteIV=(ImageView)view.findViewById(R.id.complete_item_delete);
            // Position is at least 1 here, so this never picks up the header placeholder.
            final CacheDbBean bean=list.get(position);
            titleTV.setText(bean.getTitle());//课程标题
            memoryTV.setText(bean.getMemory());//课程大小
            view.setTag(position);
            //删除事件
            deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.e("print","获得信息："+v.getTag()+"");
                    // Redraws every row from the list as it currently stands.
                    notifyDataSetChanged();
                    CacheDbCenter.getInstance(context);
                }
            });

        }

        return view;
    }
}
