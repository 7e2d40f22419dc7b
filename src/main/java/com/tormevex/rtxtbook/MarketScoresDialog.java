package com.tormevex.rtxtbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tormevex.base.http.SuperDataMan;

/**
 * Rating prompt built from the layout id it is given. "Like" and "hate" both record a choice
 * through SuperDataMan.setToMarketScores, and "like" also opens this app's store page. Every
 * button closes the dialog.
 */
public class MarketScoresDialog extends Dialog implements View.OnClickListener{
    Context context;
    Activity mActivity;
    int layoutRes;
    
    public MarketScoresDialog(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException if the context is not an Activity, such as the
        // application context.
        mActivity = (Activity) context;
    }

    public MarketScoresDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
        mActivity = (Activity) context;
    }

    public MarketScoresDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        this.context = context;
        this.layoutRes = layoutRes;
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        
        // The layout must contain all three ids; otherwise findViewById returns null and setting
        // the listener throws.
        View likeBtn = findViewById(R.id.likeBtn);
        View hateBtn = findViewById(R.id.hateBtn);
        View delayBtn = findViewById(R.id.delayBtn);
        delayBtn.setOnClickListener(this);
        hateBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
    }

    public void toMarket(){
    	MarketUtils.launchAppDetail(context);
    }
    
	@Override
	public void onClick(View v) {
		// delayBtn records nothing and goes straight to dismiss.
		if(v.getId() == R.id.likeBtn){
			SuperDataMan.setToMarketScores();
			toMarket();
		} else if(v.getId() == R.id.hateBtn){
			SuperDataMan.setToMarketScores();
		}
		
		dismiss();
	}
}
