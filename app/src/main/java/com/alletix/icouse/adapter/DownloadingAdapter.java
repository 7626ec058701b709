/*
 * Binds a list of cache records to the rows of a download list, showing each record's title and
 * size and switching between a pause label and a download icon according to the record's state.
 * Inflated rows are reused through a holder stored as the view's tag. The delete icon removes the
 * row's record from the list and redraws the list.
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
import com.alletix.db.DbString;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.icouse.R;

import java.util.List;

public class DownloadingAdapter extends  BaseAdapter{
    private Context context;
    /**
     * Holds the caller's list by reference, so removals made by the delete handler also change the
     * caller's list.
     */
    private List<CacheDbBean> list;
    public DownloadingAdapter(Context context,List<CacheDbBean> list){
        this.context=context;
        this.list=list;

    }
    @Override
    public int getCount() {
        // A null list shows zero rows.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return  list==null?null:list.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Caches the row's child views so each lookup by id runs only once per inflated row, not on
     * every rebind.
     */
    class ViewHolader{
        TextView titleTV;
        TextView memoryTV;
        TextView pauseTV;
        ImageView downloadIV;
        ImageView deleteIV;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            // The third argument is false because the list adds the row to its parent itself.
            convertView=LayoutInflater.from(context).inflate(R.layout.downloading_listiew_item, parent, false);
            ViewHolader holader=new ViewHolader();
            holader.titleTV=(TextView)convertView.findViewById(R.id.downloading_item_title);
            holader.memoryTV=(TextView)convertView.findViewById(R.id.memory);
            holader.pauseTV=(TextView)convertView.findViewById(R.id.downloading_item_pause);
            holader.deleteIV=(ImageView)convertView.findViewById(R.id.downloading_item_delete);
            holader.downloadIV=(ImageView)convertView.findViewById(R.id.downloading_item_download_IV);
            convertView.setTag(holader);
        }
        ViewHolader holader=(ViewHolader)convertView.getTag();
        CacheDbBean bean=list.get(position);

        holader.titleTV.setText(bean.getTitle());//课程标题
        holader.memoryTV.setText(bean.getMemory());//课程大小

        //判断是正在下载还是点击了暂停
        if(bean.getState()==(DbString.CACHE_PAUSE)){
            // In the pause state the download icon is hidden and the pause label shown; the
            // downloading branch below does the reverse.
            holader.downloadIV.setVisibility(View.GONE);
            holader.pauseTV.setVisibility(View.VISIBLE);
        }else if(bean.getState()==(DbString.CACHE_DOWNLOADING)){
            holader.downloadIV.setVisibility(View.VISIBLE);
            holader.pauseTV.setVisibility(View.GONE);
        }
            //删除事件
        holader.deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, and the listener is replaced on
                // each rebind, so it removes the record the row currently shows;
                // notifyDataSetChanged then rebinds the rows, shifting later records up by one.
                list.remove(position);
                notifyDataSetChanged();
                CacheDbCenter.getInstance(context);

            }
        });
        return convertView;
    }
}
