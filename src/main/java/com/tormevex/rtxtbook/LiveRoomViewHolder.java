/*
 * Holds the view references of one live-room row, so the row can be rebound without looking its
 * views up again.
 */
package com.tormevex.rtxtbook;

import android.widget.ImageView;
import android.widget.TextView;

public class LiveRoomViewHolder {
	ImageView userIcon;
	TextView userTitle;
	TextView liveroomAddr;
	ImageView picture1,picture2,picture3;
	TextView tipNum;
	TextView liveroomDesc;
	TextView personNum;
	TextView backTime;
	
}
