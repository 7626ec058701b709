/*
 * Renders settings rows from SettingData. Each row shows a title and then either a size text with
 * an arrow icon or a switch, with theme-colored accents. A switch row stores its title as the
 * switch's tag. When the switch is toggled, the listener matches that title against two fixed
 * labels and writes a boolean under "watch" or "download" to a preferences file named "setting_"
 * plus the user id.
 */
package com.alletix.icouse.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.SettingData;
import com.alletix.icouse.widget.SwitchView;

import java.util.List;

public class SettingAdapter extends BaseAdapter{
    private List<SettingData> list;
    private Context context;

    public SettingAdapter(List<SettingData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, so no visibility left over from another row
        // carries into this one.
        view= LayoutInflater.from(context).inflate(R.layout.setting_listview_item,null);
        TextView titleTV=(TextView)view.findViewById(R.id.setting_item_TV);
        TextView memorySizeTV=(TextView)view.findViewById(R.id.setting_item_size_TV);
        ImageView moreIV=(ImageView)view.findViewById(R.id.setting_item_more_IV);
        SwitchView switchView=(SwitchView)view.findViewById(R.id.setting_item_switch);
        switchView.setOpen_backgroundColor(IcString.themeColor);
        memorySizeTV.setTextColor(IcString.themeColor);

        final SettingData data=list.get(i);
        titleTV.setText(data.getTitle());
        // A non-null size shows both the size and the arrow; a null size hides only the size text,
        // so the arrow keeps the layout's default.
        if (data.getMemorySize()!=null){
            memorySizeTV.setVisibility(View.VISIBLE);
            moreIV.setVisibility(View.VISIBLE);
            memorySizeTV.setText(data.getMemorySize());
        }else {
            memorySizeTV.setVisibility(View.GONE);
        }
        // A switch overrides the size display: SettingData("x", true, false, "12MB") shows only
        // the switch, with the size and arrow hidden.
        if (data.isHadSwitch()){
            switchView.setVisibility(View.VISIBLE);
            memorySizeTV.setVisibility(View.GONE);
            moreIV.setVisibility(View.GONE);
            // The listener receives only the SwitchView, so this tag is how it tells which setting
            // was toggled.
            switchView.setTag(data.getTitle());
            if (data.isOpen()){
                switchView.setOpen(true);
            }else {
                switchView.setOpen(false);
            }
            switchView.setOnSwitchStateChangeListener(new SwitchView.IOnSwitchStateChangeListener() {
                @Override
                public void OnSwitchStateChange(boolean isOpen,SwitchView view) {
                    String title=view.getTag().toString();
                    // The file name is built at toggle time from IcString.userId, so each user id
                    // keeps its own values and the id current at toggle time decides where the
                    // value is written.
                    SharedPreferences settingSp=context.getSharedPreferences("setting_"+ IcString.userId,Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit=settingSp.edit();

                    // A title matching neither label writes nothing, though commit below still
                    // runs.
                    if ("允许非WIFI网络观看视频".equals(title)){
                        if (isOpen){//已开启
                            edit.putBoolean("watch",true);
                        }else {
                            edit.putBoolean("watch",false);
                        }
                    }
                    if ("允许非WIFI网络下载视频".equals(title)){
                        if (isOpen){//已开启
                            edit.putBoolean("download",true);
                        }else {
                            edit.putBoolean("download",false);
                        }
                    }
                    // commit writes synchronously and returns a success flag, which is not checked
                    // here.
                    edit.commit();
                }
            });
        }




        return view;
    }
}
