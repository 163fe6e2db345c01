/*
 * Unrelated static helpers: a QR code bitmap made with zxing, a stream-to-file copy used while
 * unpacking zips, and a lookup of the service that handles an intent.
 */
package com.seltatro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seltatro.utils.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class Util {

    /**
     * A black on white QR code of text; null when it cannot be encoded.
     */
    public static Bitmap createQRCode(String text, int width, int height, int margin) {
        try {
            // The MARGIN hint sets the quiet zone in modules, and the writer scales the code to
            // the requested size, so x and y index the matrix directly.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.MARGIN, margin));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Copies the rest of input into file. The input stays open.
     */
    public static void inputstreamtofile(InputStream input, File file) throws IOException {
        OutputStream output = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream, and only the bytes read are written: a short
        // final read of 100 bytes writes 100 bytes, not 8192.
        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
            output.write(buffer, 0, read);
        }
        // Only the output is closed, so a ZipInputStream passed as input can move on to its next
        // entry.
        output.close();
    }

    /**
     * The service that would handle intent; null when there is none.
     */
    public static ResolveInfo resolveService(Context context, Intent intent) {
        // Flags of 0 ask for no extra information in the ResolveInfo.
        return context.getPackageManager().resolveService(intent, 0);
    }
}
