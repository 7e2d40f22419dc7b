package com.tormevex.rtxtbook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tormevex.base.http.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
	/**
	 * Used only by filterInstalledPkgs; its results follow this list's order, not install order.
	 */
	private static List<String> MarketPackages = new ArrayList<String>();

	static{
		MarketPackages.add("com.lenovo.leos.appstore");  //联想
		MarketPackages.add("com.android.vending");  //Google商店
		MarketPackages.add("com.xiaomi.market");		//小米应用商店
		MarketPackages.add("com.qihoo.appstore");		//360手机助手
		MarketPackages.add("com.wandoujia.phoenix2");	//豌豆荚
		MarketPackages.add("com.baidu.appsearch"); 		//百度手机助手
		MarketPackages.add("com.tencent.android.qqdownloader");
	}
	
	/**
	 * 查找当前系统所有应用市场
	 * @param context
	 * @return
	 */
	public static List<ActivityInfo> queryInstalledMarketInfos(Context context) {
    	List<ActivityInfo> list=new ArrayList<ActivityInfo>();
        // A null context or no resolved stores gives an empty list, never null.
        if(context==null){return list;}
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory("android.intent.category.APP_MARKET");
        PackageManager pm=context.getPackageManager();
        // On newer Android versions, package-visibility rules can hide stores from this query,
        // which makes the result empty.
        List<ResolveInfo> infos=pm.queryIntentActivities(intent, 0);
        if(infos==null || infos.size() == 0){return list;}
        
        for(int index=0; index < infos.size(); index++){
        	try{
	            ResolveInfo info=infos.get(index);
	            list.add(info.activityInfo);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
         }
        return list;
    }
	
	
	//查询系统应用市场
	public static List<ApplicationInfo> filterInstalledPkgs(Context context) {
    	List<ApplicationInfo> list=new ArrayList<ApplicationInfo>();
        if(context==null){return list;}
        if(MarketPackages==null || MarketPackages.size()==0){return list;}
        PackageManager pm=context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        int infosSize = packageInfos.size();
        
        int size =MarketPackages.size();
        String pkg = "";
        // For each listed store, scans the installed packages and stops at the first match, so
        // each store appears at most once. For example, if only the second listed store is
        // installed, the result has one entry.
        for (int i = 0; i < size; i++) {
        	for(int j=0; j < infosSize; j++){
        		pkg = MarketPackages.get(i);
            	String packageName = "";
            	try{
            		packageName = packageInfos.get(j).applicationInfo.packageName;
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	
            	// packageName stays empty when reading applicationInfo threw, so that package is
            	// skipped.
            	if(!TextUtils.isEmpty(packageName) && packageName.equals(pkg)){
            		list.add(packageInfos.get(j).applicationInfo);
            		break;
            	}
            }
		}
        
        return list;
    }
	
	//查询系统应用市场
		public static ArrayList<String> queryInstalledMarketPkgs(Context context){
			ArrayList<String> pkgs = new ArrayList<String>();
			
			if(context==null) return pkgs;
			
			Intent intent=new Intent();
	        intent.setAction(Intent.ACTION_MAIN);
	        intent.addCategory("android.intent.category.APP_MARKET");
	        PackageManager pm = context.getPackageManager();
	        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
	        if(infos==null || infos.size() == 0){return pkgs;}
	        
	        int size = infos.size();
	        // Package names are added in resolve order without removing duplicates, so a store
	        // with several APP_MARKET activities appears more than once.
	        for(int i=0; i<size; i++){
	        	String packname = "";
				try{
					ResolveInfo info = infos.get(i);
					packname = info.activityInfo.packageName;
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(!TextUtils.isEmpty(packname)){
					pkgs.add(packname);
				}
	        }
			return pkgs;
		}
	
	/**
	 * 在指定市场打开应用详情页
	 */
	public static void _launchAppDetail(Context ctx, String pkgName, String marketPkg) {
	    try{
	        // An empty pkgName opens nothing.
	        if (!TextUtils.isEmpty(pkgName)) {
	            Uri uri = Uri.parse("market://details?id=" + pkgName);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            if (!TextUtils.isEmpty(marketPkg)) {
	                // Pins the intent to that store; if it cannot handle the URI, the exception is
	                // caught below and nothing opens.
	                intent.setPackage(marketPkg);
	            }
	            // NEW_TASK lets this start from a non-Activity context.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ctx.startActivity(intent);
	        }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}

	/**
	 * Not pinned to a store, so the system resolves or offers a choice among market handlers;
	 * failures are only printed.
	 */
	public static void launchAppDetail(Context ctx) {
		try {
			String pkgName = ctx.getPackageName();

			if (!TextUtils.isEmpty(pkgName)) {
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAppInstall(Context ctx, String pkgName){
		boolean flag=false;
		try {
			// A missing package throws NameNotFoundException, which leaves flag false.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(pkgName, 0);
			if(info!=null){//已安装
				flag=true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return flag;
	}
	
	/**
	 * 任意市场
	 * 
	 * @param ctx
	 */
	public static void _launchAppDetail(Context ctx) {
		// Priority order: one fixed store if installed, then a store tied to the lowercased
		// manufacturer, then another fixed store, then the first APP_MARKET resolver. If none are
		// found, nothing opens.
		String pkgName = ctx.getPackageName();
		String manu = Build.MANUFACTURER;
		// Build.MANUFACTURER may be null; the equals checks below call on the constant, so null
		// simply matches nothing.
		if (manu != null) {
			manu = manu.toLowerCase();
		}
		
		
		if(isAppInstall(ctx, "com.bbk.appstore")){
			_launchAppDetail(ctx, pkgName, "com.bbk.appstore");
			return;
		}
				
		
		if ("xiaomi".equals(manu) && isAppInstall(ctx, "com.xiaomi.market")) {
			_launchAppDetail(ctx, pkgName, "com.xiaomi.market");
			return;
		}
		
		if ("huawei".equals(manu) && isAppInstall(ctx, "com.huawei.appmarket")) {
			_launchAppDetail(ctx, pkgName, "com.huawei.appmarket");
			return;
		}
			
		
		if(isAppInstall(ctx, "com.tencent.android.qqdownloader")){
			_launchAppDetail(ctx, pkgName, "com.tencent.android.qqdownloader");
			return;
		}
		
		
		
		/**
		 * 其他市场
		 */

		List<String> pkgs = queryInstalledMarketPkgs(ctx);
		if (pkgs != null && pkgs.size() > 0) {
			_launchAppDetail(ctx, pkgName, pkgs.get(0));
		}
	}

	public static void _launchAppDetail(Context ctx, String pkgName) {

		// Queried up front but used only when neither fixed store is installed.
		List<String> pkgs = queryInstalledMarketPkgs(ctx);

		if (isAppInstall(ctx, "com.xiaomi.market")) {
			_launchAppDetail(ctx, pkgName, "com.xiaomi.market");
			return;
		}
		if (isAppInstall(ctx, "com.bbk.appstore")) {
			_launchAppDetail(ctx, pkgName, "com.bbk.appstore");
			return;
		}

		if (pkgs != null && pkgs.size() > 0) {
			_launchAppDetail(ctx, pkgName, pkgs.get(0));
		}
	}
	
	
	/**
	 * 评分
	 * @param context
	 */
	public static void checkToScores(Context context) {
		// Shows the dialog only when SuperDataMan allows; the context must be an Activity for the
		// dialog's cast.
		if(SuperDataMan.canToMarketScores()){
			MarketScoresDialog ratingDialog = new MarketScoresDialog(context , R.style.customMarketScoresDailogStyle, R.layout.base_market_scores_dialog);
			ratingDialog.show();
		}
	}
	
}
