/*
 * A ViewPager that ignores touches until setResult(true) is called. While the flag is false, both
 * interception and touch handling return false, so gestures go to child views and the pager cannot
 * be dragged. Page changes made in code still work.
 */
package com.tormevex.rtxtbook;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomeViewPager extends ViewPager {

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeViewPager(Context context) {
    	super(context);
    }

    
    /**
     * Starts false, so a newly created pager ignores swipes.
     */
    private boolean result = false;
    
    @Override  
	      public boolean onInterceptTouchEvent(MotionEvent arg0) {  
		  if(result)
			  return super.onInterceptTouchEvent(arg0);
		  else{
			  return false;
		  }
    } 
  
	    
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if(result)
			return super.onTouchEvent(arg0);
		else{
			return false;
		}
	}

	
	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
    
}
