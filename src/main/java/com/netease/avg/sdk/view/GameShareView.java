/*
 * Builds the share card as a real view from a layout and fills in the title and text. Once the
 * view has been measured and laid out, saveShareImage draws it into a bitmap and saves that as a
 * PNG file. saveShareImage sizes the bitmap from getWidth and getHeight, so it needs that layout
 * to have happened, since createBitmap rejects a width or height of 0.
 */
package com.netease.avg.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.avg.sdk.R;
import com.netease.avg.sdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture a game shares: its title and text on a white card. shareType 1 (a landscape game, as
 * orientation 1 is elsewhere in the SDK) puts them side by side, any other type stacks them.
 * saveShareImage renders the laid-out view into FileUtils.getShareImagePath() + "A13_gameShare.PNG".
 */
public class GameShareView extends LinearLayout {

    public GameShareView(Activity activity, int shareType, String title, String text) {
        super(activity);
        setOrientation(shareType == 1 ? HORIZONTAL : VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels, e.g. 48 px at density 3.0, on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Inflates into this view, so share_title and share_text become children that the lookups
        // below find.
        inflate(activity, R.layout.avg_game_share_view, this);
        ((TextView) findViewById(R.id.share_title)).setText(title);
        ((TextView) findViewById(R.id.share_text)).setText(text);
    }

    public void saveShareImage() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File file = new File(FileUtils.getShareImagePath() + "A13_gameShare.PNG");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is ignored for PNG, which is lossless; finally closes the stream even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        bitmap.recycle();
    }
}
