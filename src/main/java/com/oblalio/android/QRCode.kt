package com.oblalio.android

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * This text as a QR code bitmap (black on white), or null when it cannot be encoded.
 */
fun String.encodeAsBitmap(size: Int = 512): Bitmap? {
    val matrix = try {
        QRCodeWriter().encode(this, BarcodeFormat.QR_CODE, size, size)
    } catch (e: WriterException) {
        return null
    } catch (e: IllegalArgumentException) {
        return null
    }
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}
