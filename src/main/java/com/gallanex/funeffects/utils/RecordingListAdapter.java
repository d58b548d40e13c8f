/*
 * Binds a Vector of Recording objects to list rows, showing each recording's path and a voice icon
 * chosen by its type. Each getView call inflates a new row, sets this adapter as the click handler
 * of the row's play and options images, and picks the icon from a 0..17 switch. Clicks go to an
 * optional RecordingActionListener. The listener receives only the clicked view, so it has to work
 * out the row itself.
 */
package com.gallanex.funeffects.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanex.funeffects.R;

import java.util.Vector;

public class RecordingListAdapter extends BaseAdapter implements View.OnClickListener{

    private final Activity activity;
    /**
     * The constructor stores the caller's Vector by reference. Later changes to it show up in
     * getCount and getView once the list asks again, for example after notifyDataSetChanged.
     */
    private final Vector<Recording> recordings;
    /**
     * This may stay null. onClick checks it, and a click with no listener is dropped.
     */
    RecordingActionListener listener;

    public RecordingListAdapter(Activity activity, Vector<Recording> recordings) {
        this.activity = activity;
        this.recordings = recordings;
    }

    public void setListener(RecordingActionListener listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // convertView is ignored, so every call inflates a fresh row. Passing null as the parent
        // means layout params from the root of R.layout.elemento are not applied.
        View rowView = activity.getLayoutInflater().inflate(R.layout.elemento, null);
        ImageView voiceIcon = (ImageView) rowView.findViewById(R.id.img_voice_icon);
        TextView path = (TextView) rowView.findViewById(R.id.ruta);
        path.setText(recordings.elementAt(position).getPath());

        ImageView playButton = (ImageView) rowView.findViewById(R.id.iv_play);
        ImageView optionsButton = (ImageView) rowView.findViewById(R.id.iv_options);

        // The same adapter instance handles clicks for every row. onClick tells play and options
        // apart by view id, not by position.
        playButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);

        // Recording type selects the icon of the voice it was saved with
        switch (recordings.elementAt(position).getType()){
            case 0:
                voiceIcon.setImageResource(R.drawable.alien_icon);
                break;
            case 1:
                voiceIcon.setImageResource(R.drawable.bee_icon);
                break;
            case 2:
                voiceIcon.setImageResource(R.drawable.cave_icon);
                break;
            case 3:
                voiceIcon.setImageResource(R.drawable.church_icon);
                break;
            case 4:
                voiceIcon.setImageResource(R.drawable.drunk_icon);
                break;
            case 5:
                voiceIcon.setImageResource(R.drawable.fan_icon);
                break;
            case 6:
                voiceIcon.setImageResource(R.drawable.helium_icon);
                break;
            case 7:
                voiceIcon.setImageResource(R.drawable.hexafluoride_icon);
                break;
            case 8:
                voiceIcon.setImageResource(R.drawable.kid_icon);
                break;
            case 9:
                voiceIcon.setImageResource(R.drawable.monster_icon);
                break;
            case 10:
                voiceIcon.setImageResource(R.drawable.nimion_icon);
                break;
            case 11:
                voiceIcon.setImageResource(R.drawable.onlyvocals_icon);
                break;
            case 12:
                voiceIcon.setImageResource(R.drawable.radio_icon);
                break;
            case 13:
                voiceIcon.setImageResource(R.drawable.robot_icon);
                break;
            case 14:
                voiceIcon.setImageResource(R.drawable.scream_icon);
                break;
            case 15:
                voiceIcon.setImageResource(R.drawable.smorf_icon);
                break;
            case 16:
                voiceIcon.setImageResource(R.drawable.underwater_icon);
                break;
            case 17:
                voiceIcon.setImageResource(R.drawable.walkietalkie_icon);
                break;
        }

        // A type outside 0..17 matches no case, so the icon keeps whatever image the layout
        // defines.
        return rowView;
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int position) {
        return recordings.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the Vector is reordered or shrinks.
        return position;
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs. A view has only one id, so at most one callback runs
        // per click.
        if(v.getId() == R.id.iv_play && listener != null)
            listener.onPlayListener(v);
        if(v.getId() == R.id.iv_options && listener != null)
            listener.onOptionsListener(v);
    }

    /**
     * Implementers receive the tapped ImageView. Finding the matching Recording means mapping that
     * view back to a position, and this adapter does not do that.
     */
    public interface RecordingActionListener{
        void onPlayListener(View v);
        void onOptionsListener(View v);
    }
}
