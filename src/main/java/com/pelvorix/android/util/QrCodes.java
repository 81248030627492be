/*
 * Renders text as a QR code bitmap. ZXing encodes the string into a BitMatrix at the requested
 * size, and each cell is copied into an ARGB_8888 bitmap as either the foreground or the
 * background colour.
 */
package com.pelvorix.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodes {

	public static Bitmap generateQrCode(String str, int width, int height, String margin) {
		// Uses UTF-8, error correction level "H" and black modules on a white background.
		return generateQrCodeWithOptions(str, width, height, "UTF-8", "H", margin, Color.BLACK, Color.WHITE);
	}

	public static Bitmap generateQrCodeWithOptions(String str, int width, int height,
													 String charset, String errorCorrection, String margin,
													 int foregroundColor, int backgroundColor){
		// Null or empty text, and negative sizes, return null before any encoding takes place.
		if(TextUtils.isEmpty(str))
			return null;
		if(width < 0 || height < 0)
			return null;
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Blank options are left out of the hints, so ZXing applies its own defaults for them.
			if(!TextUtils.isEmpty(charset)){
				hints.put(EncodeHintType.CHARACTER_SET, charset);// 设置编码
			}

			if(!TextUtils.isEmpty(errorCorrection)){
				hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);// 设置纠错水平
			}

			if(!TextUtils.isEmpty(margin)){
				hints.put(EncodeHintType.MARGIN, margin);// 设置二维码边的宽度
			}

			BitMatrix matrix = new QRCodeWriter().encode(
					str, BarcodeFormat.QR_CODE, width, height, hints);
			// Pixels are stored row by row: with a width of 200, cell (3, 2) lands at index
			// 2*200+3 = 403.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++){
					if (matrix.get(x, y)){
						pixels[y * width + x] = foregroundColor;
					}else{
						pixels[y * width + x] = backgroundColor;
					}
				}
			Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

}
