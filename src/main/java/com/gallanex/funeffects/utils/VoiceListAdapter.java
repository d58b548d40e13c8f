/*
 * Shows VoiceItem icons in a list, where each row has play and ok images, and recycles rows with
 * the ViewHolder pattern. Clicks on either image reach this adapter's onClick, which forwards them
 * by view id to an optional VoiceActionListener.
 */
package com.gallanex.funeffects.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallanex.funeffects.R;

import java.util.ArrayList;

public class VoiceListAdapter extends BaseAdapter implements View.OnClickListener{

    VoiceActionListener listener;
    ArrayList<VoiceItem> voices;
    Context context;

    public void setListener(VoiceActionListener listener) {
        this.listener = listener;
    }

    public VoiceListAdapter (Context context, ArrayList<VoiceItem> voices){
        this.context = context;
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as a tag, so findViewById runs only when a
        // row is first inflated.
        View rowView = convertView;
        ViewHolder holder;

        if(rowView == null){
            rowView = LayoutInflater.from(context).inflate(R.layout.item_list_voices, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.img_voice_icon);
            holder.playButton = (ImageView) rowView.findViewById(R.id.iv_play);
            holder.okButton = (ImageView) rowView.findViewById(R.id.iv_ok);
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
        }

        // The icon is set again on every call because a recycled row may still show another
        // position's icon. Only the icon is bound; the title is not shown.
        holder.icon.setImageResource(voices.get(position).getVoiceId());
        // Setting the same adapter as listener on every bind is repeated but has no other effect.
        // The callback receives the view, not the position.
        holder.playButton.setOnClickListener(this);
        holder.okButton.setOnClickListener(this);

        return rowView;
    }

    @Override
    public void onClick(View v) {
        // The id decides the callback: iv_play goes to onPlayListener and iv_ok goes to
        // onOkListener. A click with no listener set is dropped.
        if(v.getId() == R.id.iv_play && listener != null)
            listener.onPlayListener(v);
        if(v.getId() == R.id.iv_ok && listener != null)
            listener.onOkListener(v);
    }

    private class ViewHolder{
        ImageView icon;
        ImageView playButton;
        ImageView okButton;
    }

    public interface VoiceActionListener{
        void onPlayListener(View v);
        void onOkListener(View v);
    }

}
