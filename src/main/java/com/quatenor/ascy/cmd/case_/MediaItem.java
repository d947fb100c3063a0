package com.quatenor.ascy.cmd.case_;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

/**
 * One entry of an album (a camera file or a phone file). A Java interface so that callers can use
 * both the property form (item.mediaItemPath) and the call form (getMediaItemPath()).
 */
public interface MediaItem extends Parcelable {
    long getMediaItemCreateTime();

    int getMediaItemDuration();

    String getMediaItemFileName();

    String getMediaItemPath();

    String getMediaItemThumbPath();

    String getMediaItemUrl();

    Uri getMediaItemUri();

    boolean isMediaItemVideo();

    String getSize(Context context);
}
