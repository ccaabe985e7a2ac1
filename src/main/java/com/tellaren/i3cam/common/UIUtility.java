/*
 * Measures and fits text to pixel widths, scales pixel sizes by screen density, and decodes small
 * fixed-size bitmaps, using the Context given at construction. getStrings wraps text into lines by
 * calling textCuttingWithPosition over and over on a TextView and reading back the cut point from
 * the shared pos field through getPosition, so those calls must stay in that order on one
 * instance. The static text-measuring methods use a fresh Paint and need no instance.
 */
package com.tellaren.i3cam.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class UIUtility {
	/**
	 * Number of characters kept by the last textCuttingWithPosition call, or 0 when no cut was
	 * needed; read by getPosition.
	 */
	private int pos;
	private Context mCtx;
	private final int DPI_WVGA = 240;
	private final int DPI_HVGA = 160;
	
	public UIUtility(Context ctx) {
		mCtx = ctx;
	}
	
	// 해상도에 따른 사이즈 변경
		public int convertPixel(int wvgaPixels) {
			int result=0;
			// mCtx must be an Activity here; any other Context makes the cast fail.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mCtx).getWindowManager().getDefaultDisplay().getMetrics(dm);
			if(dm.densityDpi == DPI_WVGA) {
				result = wvgaPixels;
			}else if(dm.densityDpi == DPI_HVGA) {
				// 160 dpi is two thirds of 240 dpi, so 30 becomes 20.
				result = (int)( wvgaPixels / 1.5f );
			}else {
				// Other densities scale in proportion to 240 dpi: 30 becomes 40 at 320 dpi.
				result = (int)( wvgaPixels * dm.densityDpi / (float)DPI_WVGA );
			}
			return result;
		}
		
		public boolean textCutting(TextView textView, int maxWidth) {
			Rect measurebounds = new Rect();
			
			String viewMessage = textView.getText().toString();
			
			int subIndex = 0;
			
			int tvLength = viewMessage.length();
			
			TextPaint textPaint = textView.getPaint();

			textPaint.getTextBounds(viewMessage, 0, tvLength, measurebounds);

			int textWidth = measurebounds.width();
			
			// Drops one character at a time from the end and measures again until the rest fits,
			// then writes the shortened text back into the view.
			if (textWidth > maxWidth) {
				while (textWidth > maxWidth) {
					subIndex++;
					textPaint.getTextBounds(viewMessage, 0, tvLength - subIndex, measurebounds);
					textWidth = measurebounds.width();
				}
				textView.setText(viewMessage.substring(0,tvLength - subIndex));
				return true;
			} else {
				return false;
			}
		}
		
		public boolean textCuttingWithPosition(TextView textView, int maxWidth) {
			// Reset first so that a call needing no cut leaves 0, not the previous cut point.
			pos = 0;
	
			Rect measurebounds = new Rect();

			String viewMessage = textView.getText().toString();
			
			int subIndex = 0;
			
			int tvLength = viewMessage.length();
			
			TextPaint textPaint = textView.getPaint();

			textPaint.getTextBounds(viewMessage, 0, tvLength, measurebounds);

			int textWidth = measurebounds.width();
			
			if (textWidth > maxWidth) {
				// At least one char is kept, so getStrings always moves on through the text.
				while (textWidth > maxWidth && tvLength - subIndex > 1) {
					subIndex++;
					textPaint.getTextBounds(viewMessage, 0, tvLength - subIndex, measurebounds);
					textWidth = measurebounds.width();
				}
				this.pos = tvLength - subIndex;
				textView.setText(viewMessage.substring(0,pos));
				return true;
			} else {
				return false;
			}
		}
		
		public int getPosition() {
			return pos;
		}
		
		public int getTextWidth(TextView tv) {
			Rect measurebounds = new Rect();
			String viewMessage = tv.getText().toString();			
			int tvLength = viewMessage.length();			
			tv.getPaint().getTextBounds(viewMessage, 0, tvLength, measurebounds);
			return measurebounds.width();
		}
		
		/**
		 * Each pass fits as many characters as the width allows, then ends the line early at a
		 * newline found before that point and drops the newline. Example with room for 4
		 * characters: "ab\ncdefg" gives "ab", then "cdef", then the rest "g" fits and ends the
		 * loop, giving ["ab","cdef","g"]. The view is left showing the last fragment.
		 */
		public String[] getStrings(TextView tv, String str, int width) {
			String result = "";
			String token = "";			
			tv.setText(str);
			
			while ( textCuttingWithPosition(tv, width) ) {
				int pos = getPosition();								
				int index = str.indexOf("\n");
				if ( index > 0) {
					if (pos > index) {
						token = str.substring(0, index);
					} else {
						token = str.substring(0, pos);
						// Zeroing index sends the next step down the cut-at-pos branch, since the
						// newline lies beyond this line.
						index = 0;
					}
				} else {
					token = str.substring(0, pos);
				}				
				result += token;
				result += "\n";
				
				if ( index > 0) {
					if (pos > index) {
						str = str.substring(index+1, str.length());
					} else {
						str = str.substring(pos, str.length());
					}
				} else {
					str = str.substring(pos, str.length());
				}
				tv.setText(str);
			}			
			result += str;			
			return result.split("\n");			
		}
		
		public Bitmap decodingImage(int id) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height to save memory
			// before scaling to the fixed 113x88 size, which ignores the source aspect ratio.
			options.inSampleSize = 4;
			Bitmap bIcon = BitmapFactory.decodeResource( mCtx.getResources(), id, options);
			bIcon = Bitmap.createScaledBitmap(bIcon, 113, 88, true);
			return bIcon;
		}
		
		
	  public static float getTextWidth(String Sentence, float Size){
	    // Empty text reports a fixed width of 10; otherwise the trimmed text width plus a margin
	    // of a tenth of the size, cut to an int: size 20 adds 2.
	    if(TokTools.isNull(Sentence))return 10;
	    Paint paint = new Paint() ;
	    paint.setTextSize(Size);           // 텍스트 사이즈를 지정 합니다.
	    int margin = (int)(Size * 0.1);
	    float width = 0;

	    width = paint.measureText(Sentence.trim()) + margin;
	    
	    return width;                    }
	  
	  public static int getTextHeight(String text,float Size)
	  {
	                	if(TokTools.isNull(text))return 10;
		
		  	Rect mBounds = new Rect();
	        Paint mPaintText = new Paint();
	        mPaintText.setTextSize(Size);
	        // Height comes from the untrimmed text's tight bounds, so it depends on which glyphs
	        // are present rather than on the font's line height.
	        mPaintText.getTextBounds(text, 0, text.length(), mBounds);
	        return mBounds.height();
	  }
	  
	  public static PointF getTextSize(String text, float Size) {
		  	Paint mPaintText = new Paint();
	        mPaintText.setTextSize(Size);
	        
	        Rect mBounds = new Rect();

	        mPaintText.getTextBounds(text, 0, text.length(), mBounds);

	        
	        int margin = (int)(Size * 0.1);
		    float width = 1;
	    	    
		    // Width uses the trimmed text plus the same tenth-of-size margin as getTextWidth,
		    // while the height uses the untrimmed bounds measured above.
		    width = mPaintText.measureText(text.trim()) + margin;
		    	    
	        return new PointF(width, mBounds.height());
	    }	  
}
