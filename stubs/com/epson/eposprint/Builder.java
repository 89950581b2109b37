/*
 * Stand-in for the Epson ePOS-Print SDK class com.epson.eposprint.Builder (SDK not served by any
 * registry). Collects what the job contains (text, images, cuts) for Print.sendData; the style
 * calls only check their arguments.
 */
package com.epson.eposprint;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Builder {

    final String model;
    final StringBuilder text = new StringBuilder();
    final List<Bitmap> images = new ArrayList<>();
    int cuts = 0;

    public Builder(String model, int lang, Context context) throws EposException {
        if (model == null || model.trim().isEmpty() || lang < 0 || context == null) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        this.model = model;
    }

    /**
     * Color is ignored and the cropped bitmap kept, where the SDK turns the image into printer
     * commands in that color.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color) throws EposException {
        if (data == null || x < 0 || y < 0 || width <= 0 || height <= 0
                || x + width > data.getWidth() || y + height > data.getHeight()) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        images.add(Bitmap.createBitmap(data, x, y, width, height));
    }

    public void addTextFont(int font) throws EposException {
        checkNonNegative(font);
    }

    public void addTextAlign(int align) throws EposException {
        checkNonNegative(align);
    }

    public void addTextLineSpace(int linespc) throws EposException {
        if (linespc < 0 || linespc > 255) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
    }

    public void addTextLang(int lang) throws EposException {
        checkNonNegative(lang);
    }

    public void addTextSize(int width, int height) throws EposException {
        if (width < 1 || width > 8 || height < 1 || height > 8) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
    }

    /**
     * Arguments are ignored here, while the SDK adds a text style command.
     */
    public void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
    }

    public void addTextPosition(int x) throws EposException {
        checkNonNegative(x);
    }

    public void addText(String data) throws EposException {
        if (data == null) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        text.append(data);
    }

    /**
     * Only the range is checked and no feed is kept.
     */
    public void addFeedUnit(int unit) throws EposException {
        if (unit < 0 || unit > 255) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
    }

    public void addCut(int type) throws EposException {
        cuts++;
    }

    public void clearCommandBuffer() throws EposException {
        text.setLength(0);
        images.clear();
        cuts = 0;
    }

    private static void checkNonNegative(int v) throws EposException {
        if (v < 0) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
    }
}
