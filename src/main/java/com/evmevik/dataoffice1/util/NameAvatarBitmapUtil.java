package com.evmevik.dataoffice1.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 用姓名末尾两个字生成圆形头像
 */
public class NameAvatarBitmapUtil {
    private static final int SIZE_DP = 48;

    /**
     * Draws a filled circle 48 dp across, in a colour picked from the name's hash, with the last
     * two characters of the trimmed name centred in white at one third of the size.
     */
    public static Bitmap getUserImageByNickName(String name, Context context) {
        String text = name == null ? "" : name.trim();
        if (text.length() > 2) {
            text = text.substring(text.length() - 2);
        }
        // Scales dp to pixels, so a density of 3.0 gives a 144 px bitmap.
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        int hashCode = text.hashCode();
        // Positive hashes choose by remainder: "ab" hashes to 3105, and 3105 % 4 is 1. Zero or
        // negative hashes always use the second colour, which also keeps the index from going
        // negative.
        String color = hashCode > 0 ? Constants.avatarBgColors[hashCode % Constants.avatarBgColors.length] : Constants.avatarBgColors[1];

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so moving the baseline by half of (ascent + descent) centres the
        // glyphs vertically.
        canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
        return bitmap;
    }
}
