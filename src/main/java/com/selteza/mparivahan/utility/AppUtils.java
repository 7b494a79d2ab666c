package com.selteza.mparivahan.utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.selteza.mparivahan.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: value checks, dialogs, date text, bitmaps and QR codes.
 */
public class AppUtils {

    private static final int QR_SIZE = 500;

    // ---- value checks ----

    /** Non-null, and for text also not blank. */
    public static boolean isValid(Object value) {
        return value != null && !(value instanceof CharSequence && value.toString().trim().length() == 0);
    }

    public static boolean isNotEmpty(Object value) {
        return isValid(value);
    }

    public static boolean isPresent(Object value) {
        return isValid(value);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isEmpty(String value) {
        return !isValid(value);
    }

    // ---- dialogs and messages ----

    /**
     * A message with an OK button that closes it; a non-empty negative text adds a second
     * button that also closes it.
     */
    public static void showAlert(Context context, String message, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(positive, close);
        if (negative != null && negative.length() > 0) {
            builder.setNegativeButton(negative, close);
        }
        builder.show();
    }

    public static void showAlertDialog(Context context, String message, String positive, String negative) {
        showAlert(context, message, positive, negative);
    }

    public static void showDialog(Context context, String message, String positive, String negative) {
        showAlert(context, message, positive, negative);
    }

    public static void showMessage(Context context, String message, String positive, String negative) {
        showAlert(context, message, positive, negative);
    }

    public static void showMessageDialog(Context context, String message, String positive, String negative) {
        showAlert(context, message, positive, negative);
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(ProgressDialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** Opens a date picker on today's date and writes the chosen date into the field as dd-MM-yyyy. */
    public static void showDatePicker(Context context, final EditText target) {
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                target.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    // ---- dates ----

    /** Rewrites a date from one pattern to another; text that does not match is returned as it is. */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        Date parsed = parse(date, fromPattern);
        return parsed == null ? date : new SimpleDateFormat(toPattern, Locale.US).format(parsed);
    }

    public static String convertDate(String date, String fromPattern, String toPattern) {
        return formatDate(date, fromPattern, toPattern);
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        return formatDate(date, fromPattern, toPattern);
    }

    /** True when the whole text is a real calendar date in the pattern (no 31-02). */
    public static boolean isValidDate(String date, String pattern) {
        return parse(date, pattern) != null;
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(date.trim(), position);
        return position.getIndex() == date.trim().length() ? parsed : null;
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- registration numbers ----

    /** The state code of a registration number: its first two characters. */
    public static String formatRegistrationNo(String registrationNo) {
        return registrationNo.substring(0, 2).toUpperCase(Locale.US);
    }

    // ---- bitmaps ----

    /**
     * Writes the sticker as name.png in the app's private "rc" folder, where the preview dialogs
     * read it; returns the file's path, or null when writing fails.
     */
    public static String saveImage(Bitmap bitmap, Context context, String name) {
        return writeImage(bitmap, new File(context.getDir("rc", Context.MODE_PRIVATE), name + ".png"), Bitmap.CompressFormat.PNG, 100);
    }

    /** The bitmap stored at the path, or null when there is none. */
    public static Bitmap decodeBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    /**
     * Scales the profile picture to width x height and writes it to the app's files folder in
     * the given format; returns the file's path, or null when writing fails.
     */
    public static String encodeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int width, int height) {
        File file = new File(MyApplication.getContext().getFilesDir(), "PROFILE_IMAGE." + format.name().toLowerCase(Locale.US));
        return writeImage(Bitmap.createScaledBitmap(bitmap, width, height, true), file, format, quality);
    }

    private static String writeImage(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int width, int height) {
        return encodeBitmap(bitmap, format, quality, width, height);
    }

    /** Decodes a Base64 image (such as the licence photo); null when it is not an image. */
    public static Bitmap decodeBase64Bitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- QR codes ----

    /**
     * A black-on-white QR code of the text, with high error correction: the RC sticker draws a badge
     * over its centre and must still scan.
     */
    public static Bitmap generateQrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createQrBitmap(String text) throws WriterException {
        return generateQrCode(text);
    }

    public static Bitmap generateQrBitmap(String text) throws WriterException {
        return generateQrCode(text);
    }

    // ---- fonts ----

    /** Copies the PDF font (asset fonts/number.ttf) to the file. */
    public static void copyFontFile(File target, Context context) throws IOException {
        try (InputStream in = context.getAssets().open("fonts/number.ttf");
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void writeFontFile(File target, Context context) throws IOException {
        copyFontFile(target, context);
    }
}
