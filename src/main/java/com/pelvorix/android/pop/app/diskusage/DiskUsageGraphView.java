/*
 * Draws usage as one vertical stacked bar inside a rounded rectangle, with one colored band per
 * category from top to bottom. setData turns sizes into shares of the last entry, the total, and
 * requests a redraw. onDraw rebuilds the clip path when the size changes, turns shares into pixel
 * heights, paints the bands and overlays a background drawable. setData must run before the first
 * draw, because onDraw reads sizes and ratios directly.
 */
package com.pelvorix.android.pop.app.diskusage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.file.android.filemanaget.R;

public class DiskUsageGraphView extends View {
	private static int cornerRadius = 6;
	
	private boolean dataChanged = false;
	
	int[] barHeights = null;
	private Path clipPath = null;
	
	private int lastWidth = 0;
	private int lastHeight = 0;
	
	private Drawable graphicBackground = null;
	
	private static DisplayMetrics displayMetrics = new DisplayMetrics();
	
	private Paint paint = new Paint();
	private Rect clipBounds = new Rect();
	
	
	float[] ratios = null;
	int[] colors = null;
	long[] sizes = null;

    public DiskUsageGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    private Path createRoundedPath(int w, int h) {
		Path roundedPath = new Path();
		
		// Corner radius in whole pixels: 6 times density, or 6 times 1.5 when density reads 0,
		// which gives 9 px.
		int r = (int)(cornerRadius*(displayMetrics.density==0?1.5:displayMetrics.density));
    	
    	roundedPath.moveTo(r , 0);
    	roundedPath.lineTo(w-2*r, 0);
    	roundedPath.arcTo(new RectF(w-2*r, 0, w, 2*r), 270, 90);
    
    	roundedPath.lineTo(w, h-r);
    	
		roundedPath.arcTo(new RectF(w-2*r, h-2*r, w, h), 0, 90);
		
		roundedPath.lineTo(r, h);
		
		roundedPath.arcTo(new RectF(0, h-2*r, 2*r, h), 90, 90);
		
		roundedPath.lineTo(0, r);
		
		roundedPath.arcTo(new RectF(0, 0, 2*r, 2*r), 180, 90);
		
		return roundedPath;
	}
    
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
    	int width = this.getWidth();
    	int height = this.getHeight();


    	// The path is cached and is rebuilt only when width or height differs from the last draw.
    	if(lastWidth != width || lastHeight != height || clipPath == null) {
    		clipPath = createRoundedPath(width, height);
    		lastWidth = width;
    		lastHeight = height;
    	}

    	// Heights are recomputed after setData and, while the total is nonzero, on every draw.
    	if(dataChanged || barHeights == null || sizes[sizes.length-1] != 0) {
    		dataChanged = false;
        	
    		barHeights = new int[ratios.length];
    
    		// Non-empty bars get at least 2px; the extra is taken back from later, larger bars
    		int rm = 0;
    		for(int i=0; i<ratios.length; i++) {

    			if(sizes[i] == 0) {	
    				barHeights[i] = 0;
    				continue;
    			}
    			
    			// For example, a ratio of 0.25 in a 200 px view gives 50 px. A 1 px band is raised
    			// to 2 and rm becomes 1, and the next band over 3 px gives that 1 back. When rm
    			// exceeds what a band can give, bands above 4 px give 2 each.
    			barHeights[i] = (int)(height*ratios[i]);
    			if(barHeights[i]<2) {
    				rm += 2-barHeights[i];
    				barHeights[i] = 2;
    			}else if(rm != 0){
    				if(barHeights[i] > (2+rm)) {
    					barHeights[i] -= rm;
    					rm = 0;
    				} else if(barHeights[i]>4) {
    					barHeights[i] -= 2;
    					rm -= 2;
    				}
    			}
    		}
    	}

    	canvas.save();
    	
    	
    	try {
    		// If the canvas throws UnsupportedOperationException for clipPath, drawing goes on
    		// unclipped with square corners.
    		canvas.clipPath(clipPath);
		} catch (UnsupportedOperationException e) {

		}
		
		try {
			paint.setDither(true);
			paint.setAntiAlias(true);
		} catch (Exception e) {

		}
    	
    	int basePoint = 0;
    	if(sizes[sizes.length-1] != 0){
    		// All but the last band are stacked from the top at their computed heights; the last
    		// runs to the bottom edge and absorbs rounding leftovers.
    		for(int i=0; i<barHeights.length-1; i++) {
        		if(barHeights[i] != 0) {
    				paint.setColor(colors[i]);
        			canvas.drawRect(0, basePoint, width, basePoint+barHeights[i], paint);
        			basePoint += barHeights[i];
        		}
        	}

        	if(barHeights[barHeights.length-1]!=0) {
        		paint.setColor(colors[barHeights.length-1]);

        		canvas.drawRect(0, basePoint, width, height, paint);
        	}
    	} else {
    		paint.setColor(0xffc2c7cd);
			canvas.drawRect(0, 0, width, height, paint);
    	}
    	
    	if(graphicBackground == null) {
    		graphicBackground = this.getContext().getResources().getDrawable(R.drawable.left_disk_graphic_bg_2);
    	}
    	// The overlay is stretched to the current clip bounds and drawn over the bands; restore
    	// below then removes the clip.
    	canvas.getClipBounds(clipBounds);
    	graphicBackground.setBounds(clipBounds);
    	graphicBackground.draw(canvas);
    	
    	canvas.restore();
    }
    
    public void setData(long[] sizes, int[] colors) {
    	// Each ratio is a size over the last entry; for example, 250 of 1000 gives 0.25, and a
    	// zero total makes every ratio 0.
    	ratios = new float[sizes.length-1];
    	long totalSize = sizes[sizes.length-1];
    	for(int i=0; i<sizes.length-1; i++) {
    		ratios[i] = sizes[sizes.length-1]==0?0:(float)sizes[i]/totalSize;
    	}
    	
    	// The caller's array is kept as is, so draws read its current values, but ratios change
    	// only through setData.
    	this.sizes = sizes;
    	this.colors = colors;
    	this.dataChanged = true;
    	postInvalidate();

    }
}
