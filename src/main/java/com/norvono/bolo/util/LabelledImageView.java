package com.norvono.bolo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that writes its content description over its image, so that a button whose image is a
 * plain shape still tells what it does.
 */
public class LabelledImageView extends ImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String word = String.valueOf(getContentDescription());
        // Leaves 8 dp for the text's margins, 4 dp on each side.
        float room = getWidth() - DpToPix.dpToPx(8, getContext());
        paint.setTextSize(DpToPix.dpToPx(14, getContext()));
        // a description too wide for one line goes one word to a line, smaller where a word is still too wide
        String[] lines = paint.measureText(word) > room ? word.split(" ") : new String[]{word};
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        if (widest > room) {
            // Scales so the widest line just fits, e.g. with 120 px text width and 80 px room the
            // size becomes two thirds.
            paint.setTextSize(paint.getTextSize() * room / widest);
        }
        // Measured after any resizing, so the line spacing matches the final text size.
        float lineHeight = paint.descent() - paint.ascent();
        // Centres the block of lines vertically; ascent is negative, so subtracting it moves from
        // the line's top to its baseline.
        float y = (getHeight() - lineHeight * lines.length) / 2f - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += lineHeight;
        }
    }
}
