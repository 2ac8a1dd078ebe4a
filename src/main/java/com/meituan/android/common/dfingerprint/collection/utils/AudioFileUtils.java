/*
 * Reads audio metadata from the external MediaStore when storage read permission is granted,
 * turning up to six rows into hashed entries that are returned with the total row count. The query
 * sorts by modification value ascending, so the entries are the first six rows in that order, and
 * the cursor is closed whenever it was opened.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meituan.android.common.dfingerprint.collection.models.AudioCollection;
import com.meituan.android.common.dfingerprint.collection.models.AudioFileInfo;
import com.meituan.android.common.utils.mtguard.Permissions;

import java.util.ArrayList;
import java.util.List;

public class AudioFileUtils {
    public static AudioCollection collectRecentAudio(Context context){
        int total = 0;
        Cursor mCursor = null;
        // Rows at positions 0 to 5 are read and position 6 ends the loop, so a store with 10 audio
        // files yields 6 entries and a total of 10.
        final int targetCount = 6;
        List<AudioFileInfo> list = new ArrayList<>();

        try {
            // Without the permission, an empty list with count 0 is returned and no query is made.
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, context)) {
                return new AudioCollection(list, 0);
            }

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            mCursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_MODIFIED,
                            MediaStore.Audio.Media.SIZE}, null, null,
                    MediaStore.Audio.Media.DATE_MODIFIED + " asc");

            if (mCursor != null && mCursor.getCount() > 0) {
                total = mCursor.getCount();
                mCursor.moveToFirst();
                do {
                    if (mCursor.getPosition() > targetCount - 1) {
                        break;
                    }

                    String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    long size = mCursor.getLong((mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    // Integer division by 1000, so a stored value of 1234567 becomes 1234; this
                    // reduced value feeds both the hash and the entry.
                    long dateModified = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) / 1000;

                    // The hash input joins name, size and reduced value with no separator, so
                    // "a.mp3", 2048 and 1234 give "a.mp320481234".
                    String hash = ValueFormatter.hash(name + size + dateModified);

                    AudioFileInfo audioFileInfo = new AudioFileInfo(hash, dateModified);
                    list.add(audioFileInfo);
                } while (mCursor.moveToNext());
            }
        } catch (Throwable e) {
            // errors are ignored, the entries collected so far are returned
        } finally {
            if (mCursor != null && !mCursor.isClosed()){
                mCursor.close();
            }
        }

        // total keeps the full row count even if reading stopped early on an error.
        return new AudioCollection(list, total);
    }
}
