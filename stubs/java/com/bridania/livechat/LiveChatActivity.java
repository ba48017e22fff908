package com.bridania.livechat;

import com.bridania.standin.ExtrasActivity;

/**
 * Stands in for the live chat module's screen, which can't be had here: it shows what
 * BaseActivity.onClickLiveChat hands it (the room, the theme, the keys), one extra a line.
 */
public class LiveChatActivity extends ExtrasActivity {
}
