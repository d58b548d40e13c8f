/*
 * Holds one selectable voice: an icon resource id, which getVoiceId returns, and a title. It also
 * holds ok and play icon ids that start as fixed drawables; setPlayIcon can replace the play one.
 */
package com.gallanex.funeffects.utils;

import com.gallanex.funeffects.R;

public class VoiceItem{

    private int voiceId;
    private String title;
    private int okIcon;
    private int playIcon;

    public VoiceItem(int iconId, String title){
        this.voiceId = iconId;
        this.title = title;
        this.okIcon = R.drawable.ok_icon;
        this.playIcon = R.drawable.play_icon;
    }

    public int getVoiceId() {
        return voiceId;
    }

    public void setPlayIcon(int playIcon) {
        this.playIcon = playIcon;
    }
}
