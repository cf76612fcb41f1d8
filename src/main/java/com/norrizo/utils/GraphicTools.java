/*
 * Combines two bitmaps into one side-by-side icon, sized from the first image or from the ring
 * dimension resource. Both methods need at least two bitmaps and replace the array's entries with
 * scaled copies.
 */
package com.norrizo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;

public class GraphicTools {
	public static Bitmap mergeTwoImagesForDimmer(Bitmap[] bitmaps) {
		// Example: a 90x60 first image gives a 120x60 canvas; scaled to 72x48, it is drawn at x =
		// 120 - 72 = 48 and y = (60 - 48) / 2 = 6.
		int width= (int) (bitmaps[0].getWidth()+bitmaps[0].getWidth()/3);
		int height = bitmaps[0].getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();

		bitmaps[0] = Bitmap.createScaledBitmap(bitmaps[0], (int) (bitmaps[0].getWidth()*(0.8)), (int) (bitmaps[0].getHeight()*(0.8)), true);
		bitmaps[1] = Bitmap.createScaledBitmap(bitmaps[1], (int) (bitmaps[1].getWidth()*(0.8)), (int) (bitmaps[1].getHeight()*(0.8)), true);

		int left_over = result.getWidth() - bitmaps[0].getWidth();
		int currentBabY=left_over;
		int top_left_over = (result.getHeight() - bitmaps[0].getHeight()) / 2;
		int fix_space=bitmaps[0].getWidth()/10;
		canvas.drawBitmap(bitmaps[0], currentBabY, top_left_over, paint);
		// fix_space is 72 / 10 = 7 in that example, so the second image starts at x = -14 and its
		// left edge is clipped.
		currentBabY = (int) (0+ (-fix_space*2));
		canvas.drawBitmap(bitmaps[1], currentBabY, top_left_over, paint);

		return result;
	}
	
	public static Bitmap mergeTwoImagesForSocket(Bitmap[] bitmaps) {
		int ringSize = (int) NorriZoApp.app.getApplicationContext().getResources().getDimension(R.dimen.ring);
		//Scale so that two markers side by side fit the ring size
		double ratio = ringSize / (double)(bitmaps[0].getWidth() * 2);
		int width= ringSize;
		int height = bitmaps[0].getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();

		bitmaps[0] = Bitmap.createScaledBitmap(bitmaps[0], (int) (bitmaps[0].getWidth()*(ratio)), (int) (bitmaps[0].getHeight()*(ratio)), true);
		bitmaps[1] = Bitmap.createScaledBitmap(bitmaps[1], (int) (bitmaps[1].getWidth()*(ratio)), (int) (bitmaps[1].getHeight()*(ratio)), true);

		//get the x left for the first socket marker:
		int socket_w = result.getWidth() - bitmaps[0].getWidth();

		//horizontal shift of the first socket marker:
		int socket_space_delta = -(width >>4);

		// The offset uses the second bitmap's height, giving (120 - 96) / 2 = 12 in the example.
		int top_left_over = (result.getHeight() - bitmaps[1].getHeight()) / 2;

		//Draw the first socket marker
		int currentBabX=socket_w+socket_space_delta;
		// In the example socket_w = 80 and the shift is -(160 >> 4) = -10, so this marker sits at
		// x = 70 and overlaps the second one, drawn from 0 to 80, by 10 pixels.
		canvas.drawBitmap(bitmaps[0], currentBabX, top_left_over, paint);

		//Draw the second and most left socket marker
		currentBabX = 0;
		canvas.drawBitmap(bitmaps[1], currentBabX, top_left_over, paint);


		return result;
	}
}
