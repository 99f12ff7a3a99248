/*
 * Static helpers that decode drawable resources at reduced size and rescale bitmaps to fit a
 * target width and height. decodeSampledBitmapFromRes reads only the bounds, gets a subsampling
 * factor from calculateInSampleSize, rounds it up to a power of two when the image exceeds the
 * target, and then decodes. readImage chains that decode with a scale that calculateFactor picks
 * from a case number. scaleBitmapToDimension applies the default fit to an existing bitmap and
 * recycles it.
 */
package com.app.ringtonesnew.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ScalingHelper {


    //For extracting image efficiently

        public static Bitmap decodeSampledBitmapFromRes(Context cont, int ResourceID, int maxWidth, int maxHeight,float rotatAngle){


        Log.v("RES to decode",String.valueOf(ResourceID));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(cont.getResources(),ResourceID, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight,rotatAngle);
        int inSampleSize = options.inSampleSize;

        if ((options.outHeight > maxHeight) || (options.outWidth > maxWidth)) {
            if (!isPowerOfTwo(inSampleSize)){
                // Rounds a non-power-of-two factor up: 3 gives 2^ceil(1.58) = 4, so the result
                // never exceeds the bounds the factor was chosen for.
                options.inSampleSize = (int) Math.pow(2D, Math.ceil(Math.log(inSampleSize) / Math.log(2)));
            }
        }

        // The second decode reuses the same options, now with the sample size set, and returns the
        // pixels.
        options.inJustDecodeBounds = false;
        options.inDither = true;

        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeResource(cont.getResources(), ResourceID, options);
    }



    /**
     * Halves while even and above 1: 8 → 4 → 2 → 1 gives true, 12 → 6 → 3 gives false, and 0 gives
     * false.
     */
    public static boolean isPowerOfTwo(int numToCheck) {
        while (((numToCheck % 2) == 0) && numToCheck > 1)
            numToCheck /= 2;
        return (numToCheck == 1);
    }

    /**
     * Returns 1 when the image fits; otherwise the larger of the ceiling ratios of height and
     * width to their limits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight,float rotatAngle) {

        int inSampleSize = 1;


        if (options.outHeight > maxHeight || options.outWidth > maxWidth) {

            if (options.outHeight < options.outWidth && (rotatAngle == 90 || rotatAngle == 270)) {//rotated image: width and height are swapped
                // Example: a 4000 wide, 3000 high image turned 90° against 1080 × 1920 gives
                // ceil(4000/1920) = 3 and ceil(3000/1080) = 3, so 3.
                int heightRatio = (int) Math.ceil((float) options.outWidth
                        / (float) maxHeight);//Swaping here
                int widthRatio = (int) Math.ceil((float) options.outHeight
                        / (float) maxWidth);

                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            }
            else if(options.outHeight > options.outWidth){

                int heightRatio = (int) Math.ceil((float) options.outHeight
                        / (float) maxHeight);


                int widthRatio = (int) Math.ceil((float) options.outWidth
                        / (float) maxWidth);

                // Portrait case, e.g. 1000 wide and 2000 high against 500 × 800: ratios
                // ceil(2000/800) = 3 and ceil(1000/500) = 2, so 3.
                if(heightRatio <= widthRatio) return widthRatio;
                else inSampleSize = heightRatio;
            }
            else {
                int heightRatio = (int) Math.ceil((float) options.outHeight / (float) maxHeight);
                int widthRatio = (int) Math.ceil((float) options.outWidth / (float) maxWidth);

                if (heightRatio > widthRatio) {
                    inSampleSize = heightRatio;

                } else {
                    inSampleSize = widthRatio;
                }
            }
        }

        return inSampleSize;
    }

        /**
         * Decodes with no rotation and scales the result by a factor chosen from how its size
         * compares with maxWidth and maxHeight.
         */
        public static Bitmap readImage(Context cont,int resourceID, int maxWidth , int maxHeight){

        Bitmap bitmapProba= decodeSampledBitmapFromRes(cont, resourceID, maxWidth, maxHeight,0);
        Matrix matrix= new Matrix();

        // Resets to identity, so the next createBitmap copies the decoded bitmap unchanged.
        matrix.set(new Matrix());

        Log.v("Ekran: ", "Visina " + String.valueOf(maxHeight) + "Sirina " + String.valueOf(maxWidth));
        Bitmap correctOrintation = Bitmap.createBitmap(bitmapProba, 0, 0,bitmapProba.getWidth(), bitmapProba.getHeight(), matrix, true);


        // The checks run in order and a later match overrides an earlier one, so a square image of
        // exactly maxWidth × maxHeight ends as case 5. With no match, case 0 uses the default fit.
        int typeOfScaling = 0;

        if(correctOrintation.getWidth() == correctOrintation.getHeight()) typeOfScaling = 1;//square image
        if(correctOrintation.getWidth() > maxWidth && correctOrintation.getHeight() == maxHeight) typeOfScaling = 2;
        if(correctOrintation.getWidth() <= maxWidth && correctOrintation.getHeight() == maxHeight) typeOfScaling = 3;
        if(correctOrintation.getWidth() == maxWidth && correctOrintation.getHeight() > maxHeight) typeOfScaling = 4;
        if(correctOrintation.getWidth() == maxWidth && correctOrintation.getHeight() <= maxHeight) typeOfScaling = 5;

        float sFactor = calculateFactor(typeOfScaling, correctOrintation, maxWidth, maxHeight);

        Log.v("Pre skaliranja bitmape", "Visina "+ String.valueOf(correctOrintation.getHeight()) + "Sirina " + String.valueOf(correctOrintation.getWidth()));

        matrix.reset();
        matrix.postScale(sFactor,sFactor);
        Bitmap scaledBitmap = Bitmap.createBitmap(correctOrintation, 0, 0, correctOrintation.getWidth(), correctOrintation.getHeight(), matrix, true);//postavi u factor
        Log.v("Posle skali bitmape", "Visina "+ String.valueOf(scaledBitmap.getHeight()) + "Sirina " + String.valueOf(scaledBitmap.getWidth()));
        matrix.reset();


        return scaledBitmap;

    }

    /**
     * The caller must not use correctOrintation afterwards, because it is recycled here.
     */
    public static Bitmap scaleBitmapToDimension(Context cont, Bitmap correctOrintation, int maxWidth , int maxHeight){

        Matrix matrix= new Matrix();

        matrix.set(new Matrix());

        int typeOfScaling = 0;
        // Case 0 always selects calculateFactor's default fit.
        float sFactor = calculateFactor(typeOfScaling, correctOrintation, maxWidth, maxHeight);

        matrix.reset();
        matrix.postScale(sFactor,sFactor);
        Bitmap scaledBitmap = Bitmap.createBitmap(correctOrintation, 0, 0, correctOrintation.getWidth(), correctOrintation.getHeight(), matrix, true);//postavi u factor

        Log.v("Posle skali. bitmape", "Visina "+ String.valueOf(scaledBitmap.getHeight()) + "Sirina " + String.valueOf(scaledBitmap.getWidth()));

        correctOrintation.recycle();

        matrix.reset();


        return scaledBitmap;

    }

    /**
     * Returns a uniform factor applied to both axes; 1 leaves the size unchanged.
     */
    private static float calculateFactor(int typeOfScaling, Bitmap orig, int maxWidth, int maxHeight){

        float scaleFactor = 1;
        switch (typeOfScaling)
        {
            // Square case: scales the height to maxWidth, which also sets the width since the
            // image is square.
            case 1:
                scaleFactor = (float)maxWidth/(float)orig.getHeight();
                break;

            case 2:
                scaleFactor = (float)maxWidth/(float)orig.getWidth();
                break;

            // Cases 3 and 5 already match the target on one axis, so they keep factor 1.
            case 3:
                break;

            case 4:
                scaleFactor = (float)maxWidth/(float)orig.getHeight();
                break;

            case 5:
                break;

            default:
                Log.v("Visina ekrana je", String.valueOf(maxWidth));
                // Default fit: shrink to maxWidth when too wide, else to maxHeight when too tall;
                // if it fits both, it grows by the smaller ratio.
                if(orig.getWidth() > maxWidth)//sirina veca od sirine ekrana
                {
                    Log.v("GetScaleFactor" , "sirina veca od visine bmp i sirine ekrana");
                    scaleFactor = (float)maxWidth/(float)orig.getWidth();
                }
                else if(orig.getHeight() > maxHeight)// nije sirina veca od sirine, nego je visina
                {
                    Log.v("GetScaleFac drugi uslov", "visina"+String.valueOf(orig.getHeight()) + "veca od sirine bmp i visine ekrana");
                    Log.v("GetScaleFactor", String.valueOf(maxHeight/orig.getHeight()));
                    scaleFactor = (float)maxHeight/(float)orig.getHeight();
                }
                else
                {
                    Log.v("GetScaleFactor", "ostalo");
                    float widthFactor = (float) maxWidth / orig.getWidth();
                    float heightFactor = (float) maxHeight / orig.getHeight();
                    // Example: 500 × 400 into 1000 × 1000 gives min(2.0, 2.5) = 2, producing 1000
                    // × 800.
                    scaleFactor = Math.min(widthFactor, heightFactor);
                }
                break;
        }

        return scaleFactor;
    }


}
