/*
 * A seek bar that draws a percentage label next to an icon riding along its progress.
 * setOverlayText must be called first. It stores the text, converts each dp constant to pixels
 * through LayoutHelper.scaleDimension, parses the text as an integer and requests a redraw; until
 * then onDraw draws only the base bar. onDraw places the icon at the progress fraction of the
 * width minus a right margin. Values from 0 to 49 use the low icon after a left margin; any other
 * value uses the high icon shifted left by an arrow offset.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

public class DownloadBar extends SeekBar {
		/**
		 * Used as the text size in dp and scaled to pixels in setOverlayText.
		 */
		private final float lowThreshold = 13.0f;

		private float barWidthDp;
		private float lowOffsetDp;

		private float lowTextDp;
		private float midTextDp;
		private float highTextDp;
		private float arrowOffsetDp;
		private float topMarginDp;
		private float textYDp;

		private int textSize;
		private int rightMargin;
		private int leftMargin;
		private int topMargin;

		private int lowTextOffset;
		private int midTextOffset;
		private int highTextOffset;
		private int arrowOffset;
		private int textY;

		private Context context;

		private Paint paint;
		private String overlayText;
		private Bitmap lowBitmap;
		private Bitmap highBitmap;
		/**
		 * Picks the drawing case in onDraw. Values 0–9 and 10–49 use the low icon with different
		 * text offsets; anything else, including negative values, uses the high icon.
		 */
		private int progressValue;

		public DownloadBar(Context context, AttributeSet attrs) {
			super(context, attrs);

			barWidthDp = 44.0f;
			lowOffsetDp = 30.0f;
			lowTextDp = 13.0f;
			midTextDp = 9.0f;
			highTextDp = 5.0f;
			arrowOffsetDp = 20.0f;
			topMarginDp = 0.0f;
			textYDp = 25.0f;
			this.context = context;
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paint.setTypeface(Typeface.DEFAULT_BOLD);
			this.paint.setColor(0xFFFF0000);
			this.paint.setTextAlign(Paint.Align.LEFT);
			this.paint.setShadowLayer(1.5f, 1.2f, 1.2f, 0xFFFFFFFF);

			Resources r = this.context.getResources();

			this.lowBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_download_low);
			this.highBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_download_high);
		}

		@Override
		protected synchronized void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if ((this.overlayText == null) || (this.overlayText.length() == 0))
				return;
			canvas.save();
			int maxWidth = getWidth() - this.rightMargin;
			// The double cast keeps the fraction, since integer division would give 0 until
			// progress reaches max. Example: progress 30 of max 100 on a 500 px bar with a 44 px
			// right margin gives maxWidth 456, x 0.3 and adjustWidth 136.
			double x = (double) getProgress() / getMax();
			int adjustWidth = (int) (maxWidth * x);
			int left = adjustWidth + this.leftMargin;

			Bitmap icon = lowBitmap;
			int iconOffset;

			if(0 <= progressValue && progressValue < 10) {
				iconOffset = lowTextOffset;
			} else if(10 <= progressValue && progressValue < 50) {
				iconOffset = midTextOffset;
			} else {
				// In the high case leftMargin is not used; the icon starts arrowOffset pixels to
				// the left of the progress point.
				left = adjustWidth - arrowOffset;
				icon = highBitmap;
				iconOffset = highTextOffset;
			}


			int width = icon.getWidth();
			int height = icon.getHeight();
			canvas.drawBitmap(icon, new Rect(0, 0, width, height),
					new Rect(left, topMargin, left + width, topMargin + height), null);

			// The text sits on a fixed baseline, textY, shifted right of the icon's left edge by
			// the offset for the current case.
			canvas.drawText(this.overlayText + "%", left + iconOffset, textY,
					this.paint);

			canvas.restore();
		}

		public void setOverlayText(String text) {
			this.overlayText = text;
			// All pixel sizes are recomputed on every call, so they follow whatever scale
			// LayoutHelper holds at that moment.
			textSize = (int) LayoutHelper.scaleDimension(lowThreshold);

			rightMargin = (int) LayoutHelper.scaleDimension(barWidthDp);
			topMargin = (int) LayoutHelper.scaleDimension(topMarginDp);
			leftMargin = (int) LayoutHelper.scaleDimension(lowOffsetDp);

			lowTextOffset = (int) LayoutHelper.scaleDimension(lowTextDp);
			midTextOffset = (int) LayoutHelper.scaleDimension(midTextDp);
			highTextOffset = (int) LayoutHelper.scaleDimension(highTextDp);
			arrowOffset = (int) LayoutHelper.scaleDimension(arrowOffsetDp);
			textY = (int) LayoutHelper.scaleDimension(textYDp);
			this.paint.setTextSize(textSize);
			// The text must be a plain integer. Anything else throws NumberFormatException after
			// the text and pixel sizes are already updated, and no redraw is requested.
			this.progressValue = Integer.parseInt(this.overlayText);
			invalidate();
		}
	}
