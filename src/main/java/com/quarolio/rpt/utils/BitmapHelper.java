package com.quarolio.rpt.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * Uri로부터 비트맵을 가져온다.
     *
     * @param context
     * @param photoUri 필수
     */
    public static Bitmap decodeFromUri(Context context, Uri photoUri) {
        // With zero sizes, zero angle and resize off, the image is decoded at full size and not
        // rotated.
        return decodeFromUri(context, photoUri, 0, 0, 0, false);
    }

    /**
     * Uri로부터 비트맵을 가져오며, 지정한 각도만큼 회전하여 리턴한다.
     *
     * @param context
     * @param photoUri  필수
     * @param reqWidth  downsamping을 위해서 이미지 가로 크기 제한을 줘야 할 경우, 옵션
     * @param reqHeight downsamping을 위해서 이미지 세로 크기 제한을 줘야 할 경우, 옵션
     * @param angle     회전 할 각도
     * @param resize    true 시 (reqWidth * reqHeight) 픽셀수 이하로 리턴함
     */
    public static Bitmap decodeFromUri(Context context, Uri photoUri, int reqWidth, int reqHeight, int angle,
                                       boolean resize) {

        if (photoUri == null)
            return null;

        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;

        BitmapFactory.Options options = null;
        Bitmap result = null;
        try {
            options = new BitmapFactory.Options();

            // 요청 크기가 있으면 먼저 크기만 읽어서 샘플링 비율을 구한다.
            if (reqWidth != 0 && reqHeight != 0) {
                inputStream = contentResolver.openInputStream(photoUri);
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                // outWidth and outHeight were filled by the bounds-only decode just above.
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // This must be reset, because a decode with inJustDecodeBounds set returns no
                // bitmap.
                options.inJustDecodeBounds = false;
                inputStream.close();
            }

            // The stream is opened a second time because the bounds pass has already consumed the
            // first one.
            inputStream = contentResolver.openInputStream(photoUri);

            // BitmapFactory.Options
            options.inInputShareable = true;
            options.inPurgeable = true;

            // bitmap 생성
            result = BitmapFactory.decodeStream(inputStream, null, options);

            // The image is scaled so that width times height stays within reqWidth times
            // reqHeight, and the aspect ratio is kept. Example: 4000x3000 with a request of
            // 1000x1000 gives b=1.333, c=sqrt(1000000/1.333)=866 for the height, and
            // d=866/3000*4000=1154 for the width, about 999k pixels.
            if (resize && result != null) {
                int resizeHeight = result.getHeight();
                int resizeWidth = result.getWidth();
                if (resizeHeight > reqHeight || resizeWidth > reqWidth) {
                    double b = (double) resizeWidth / (double) resizeHeight;
                    double c = Math.sqrt(reqWidth * reqHeight / b);
                    double d = c / resizeHeight * resizeWidth;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, (int) d, (int) c, true);
                    // Once the scaled copy exists the source is recycled. Only the returned bitmap
                    // stays usable.
                    result.recycle();
                    result = scaledBitmap;
                }
            }

            // Rotation runs after resizing, so it works on the already reduced bitmap.
            if (angle != 0 && result != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                // With 90 or 270 degrees, the output has width and height swapped.
                Bitmap rotatedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(),
                        matrix, true);
                result.recycle();
                result = rotatedBitmap;
            }

            inputStream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * 지정한 절대 경로에 비트맵 파일을 PNG 포맷으로 저장한다.
     *
     * @param context
     * @param bitmap
     * @param destPath
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String destPath) {

        // PNG is lossless, so the compress quality does not change the output.
        return saveBitmapToFile(context, bitmap, destPath, 100);
    }

    /**
     * 지정한 절대 경로에 비트맵 파일을 PNG 포맷으로 저장한다.
     *
     * @param context
     * @param bitmap
     * @param destPath
     * @param compressRate 압축 품질 (0~100)
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String destPath, int compressRate) {

        boolean result = false;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The image is encoded fully in memory before the file is touched. An exception during
            // encoding therefore leaves the destination as it was.
            bitmap.compress(Bitmap.CompressFormat.PNG, compressRate, bytes);

            File f = new File(destPath);
            // An existing file is overwritten: createNewFile just returns false, and the output
            // stream truncates the file.
            f.createNewFile();

            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }

            result = true;

        } catch (NullPointerException npe) {
            Log.e("atest", "NullPointerException");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns ORIENTATION_NORMAL when the tag is absent, and ORIENTATION_UNDEFINED when reading
     * the file throws.
     */
    public static int getImageOrientation(Context context, String path) {
        int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;

        try {
            File f = new File(path);
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exifOrientation;
    }

    /**
     * @param exifOrientation
     * @return orientation 정수 값(ExifInterface.ORIENTATION_*)에 대응되는 회전각도 정수값 (0, 90, 180, 270)
     */
    public static int getAngleFromOrientation(int exifOrientation) {

        int angle = 0;

        // Flipped, transposed and undefined orientations all map to 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
        }

        return angle;
    }

    /**
     * 해상도가 사용자가 원하는 해상도에 제일 가깝게 만들어 주며, 새로 구해진 해상도로
     * 이미지를 로딩하는 데 사용한다
     *
     * @param options   이미지에 대한 옵션
     * @param reqWidth  원하는 해상도 너비
     * @param reqHeight 원하는 해상도 높이
     * @return 새로운 해상도 값
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Each side's ratio is rounded and the smaller ratio is kept, so one side can still exceed
        // the request. Example: 4000x3000 into 1000x1000 gives ratios 4 and 3 and returns 3. The
        // decoder then rounds this down to a power of two, which is 2, and decodes 2000x1500.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits in both dimensions returns 1, which means no subsampling.
        if (height > reqHeight || width > reqWidth) {
            int widthRatio;
            if (height > width) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
                widthRatio = Math.round((float) width / (float) reqWidth);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
                widthRatio = Math.round((float) height / (float) reqHeight);
            }
            inSampleSize = inSampleSize < widthRatio ? inSampleSize : widthRatio;
        }
        return inSampleSize;
    }
}
