/*
 * Draws a string of digits as a horizontally centered row of images, one per digit. Digit d is
 * drawn from resource id res + d, so res must be the image for zero. onMeasure scales that image
 * to the measured height and keeps the resulting width per digit. onDraw centers that many widths,
 * then draws each scaled image, overlapping neighbours by one unit from AppUtils.getPixels.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gallalia.gk.R;
import com.gallalia.gk.tools.AppUtils;

public class DigitView extends View{

    
   /**
    * Only the characters '0' to '9' are drawn, but the full length is used when centering.
    */
   private String value="";
   
   private int width,height;
   
   /**
    * Base resource id; every digit image must share its size, because only this one is measured.
    */
   private int res = R.drawable.rkgk_match_item_num_0;
   
   private float scale,scaleBitmapWidth;
   public DigitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }

    public DigitView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DigitView(Context context) {
        super(context);

    }
    
    /**
     * 
     * @param content 里面只能含有数字
     */
    public void setContent(String content)
    {
        this.value = content;
        requestLayout();
    }
    
    /**
     * Changes the image set as well; requestLayout re-runs onMeasure, which rescales using the new
     * base image.
     */
    public void setContent(String content,int res)
    {
        this.value = content;
        this.res = res;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        
        BitmapDrawable b = (BitmapDrawable)getResources().getDrawable(res);
        // Scale that makes the image exactly as tall as the view, e.g. view 60 and image 30 gives
        // 2.
        scale = (float)height/b.getBitmap().getHeight();
        scaleBitmapWidth = b.getBitmap().getWidth()*scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        
        // Left edge of the row, e.g. width 300, scaled width 40 and "123" gives 150 - 60 = 90.
        float f = width/2 - scaleBitmapWidth*value.length()/2;
        for(int i=0;i<value.length();i++)
        {
            char c = value.charAt(i);
            if(c>= '0' && c<= '9')
            {
                
                int index = Integer.parseInt(String.valueOf(c));
                BitmapDrawable b = (BitmapDrawable)getResources().getDrawable(res+index);
                
                b.getBitmap();
                Bitmap newBmp = scale(b.getBitmap(),scale);
                canvas.drawBitmap(newBmp, f, 0, new Paint());
                // Advances by the scaled width minus one unit, so adjacent digits overlap
                // slightly.
                f +=(newBmp.getWidth()-AppUtils.getPixels(1,this.getContext()));
            }
        }
    }
    
    private Bitmap scale(Bitmap b,float scale)
    {

        Matrix matrix = new Matrix(); 
        matrix.postScale(scale,scale); 
        Bitmap resizeBmp = Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),matrix,true);      
        return resizeBmp;
    }
}
