/*
 * Static entry points that a host game activity calls for sign-in, payments, product queries,
 * social sharing, store-review prompts, permission requests, analytics events and OBB checksum
 * checks; each call is handed off to a helper such as CometPassport, PayHelper, FacebookHelper,
 * XDHelper or ThirdParty. Which payment or inventory route runs is chosen at call time from
 * integers read through SP under Constants keys, chiefly THIRD_PAY and its level thresholds. Web
 * flows start XDWayLoginActivity with a "type" extra and request code 1, and their result reaches
 * the caller through the static CometOptions.m_payment_delegete, so the listener must be stored
 * before the activity starts. The host must forward onActivityResult, permission results, onResume
 * and onStop here so that the Facebook, billing, Kakao, device-ID and TapDB code sees them.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tapdb.sdk.TapDB;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class SDKTxwyPassport {

	/**
	 * Log tag shared by most calls here; its text is "SDK SDKTxwyPassport".
	 */
	public final static String TAG = "SDK "+SDKTxwyPassport.class.getSimpleName();

	@Deprecated
	public static final void setAppInfo(Activity ctx, String AppID, String AppKey, String fuid) {
		// The app key is written as "***" so that the log never holds it.
		LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)",
				AppID, "***", fuid));
		CometPassport.model().setAppInfo(ctx, AppID, AppKey, fuid);
	}
	/**
	 * @param lan Current Applications Language
	 */
    public static final void setAppInfo(Activity ctx,@NonNull String AppID,@NonNull String AppKey,@NonNull String fuid, @NonNull String lan) {

        // Applies the language first and then stores the app info exactly as the deprecated
        // overload does.
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s , %s)",
                AppID, "***", fuid, lan));
        setLanguage(ctx, lan);

        CometPassport.model().setAppInfo(ctx, AppID, AppKey, fuid);
    }

	/**
	 * Saves the custom device ID on every permission callback, whatever the grant results hold, so
	 * a grant made at any prompt is picked up.
	 */
	public static final void onRequestPermissionsResult (Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.d(TAG,"权限回调！onRequestPermissionsResult ");
		CustomDeviceIdHelper.saveCustomDeviceId(ctx);
		if(!ThirdParty.hasTyrantdbID(ctx)){
		}
	}

	/**
	 * TapDB lifecycle calls are forwarded only when a TapDB ID is configured; onStop below has the
	 * same guard.
	 */
	public static final void onResume(Activity ctx) {
		if(ThirdParty.hasTyrantdbID(ctx)){
			TapDB.onResume(ctx);
		}
	}

	public static final void onStop(Activity ctx) {
		if(ThirdParty.hasTyrantdbID(ctx)){
			TapDB.onStop(ctx);
		}
	}

	public static final void signIn(final Activity ctx, final SignInDelegete delegete) {
		LogUtil.d(TAG, "signIn");
		// The last argument is the review-mode flag: false here and true in signInWithReviewMode.
		CometPassport.model().showSignIn(ctx,  delegete , false);
	}

	public static final void signInWithReviewMode(final Activity ctx, final SignInDelegete delegete) {
		LogUtil.d(TAG, "signIn");
		CometPassport.model().showSignIn(ctx,  delegete , true);
	}
	
	public static final void signOut(final Activity ctx) {
		LogUtil.d(TAG, "signOut");
		CometPassport.model().signOut(ctx);
	}
	
	public static final SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
		LogUtil.d(TAG, "getPassportInfo");
		return CometPassport.model().getPassportInfo(ctx);
	}

	/**
	 * Dispatch order matters: Facebook sees the result first, and if it consumes it this returns
	 * true and nothing else runs. Request code 999 goes to the billing helper, and Kakao is tried
	 * only when kakao_app_key is configured. Any Throwable from Kakao is caught, so even a class
	 * that fails to load does not stop the host. Results handled by billing or Kakao still return
	 * false.
	 */
	public static final boolean handleActivityResult(Activity activity, int requestCode, int responseCode, Intent data){
		LogUtil.d(TAG, "SDKTxwyPassport : handleActivityResult");
		if(FacebookHelper.model().onActivityResult(activity, requestCode, responseCode, data)){
			LogUtil.d("handleActivityResult : facebook return true");
			return true;
		}
		if(requestCode == 999){
			PayHelper.getInstance(activity, false).onActivityResult(requestCode, responseCode, data);
		}
		String kakaoApiKey = XDHelper.getThirdParty(activity, "kakao_app_key");
		if (!TextUtils.isEmpty(kakaoApiKey)) {
			try {
				KakaoHelper.onActivityResult(activity, requestCode, responseCode, data);
			}catch (Throwable e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Receives the button the user picks in the review alert that XDHelper shows.
	 */
	public interface storeReviewListener{
		void onClickReview();
		void onClickWait();
		void onClickRefuse();
	}

	public static void openStoreReview(final Activity activity, final storeReviewListener listener){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener is registered before the alert opens so that the alert's buttons
				// can report back to it.
				XDHelper.setStoreReviewListener(listener);
				XDHelper.openReviewAlert(activity);
			}
		});

	}


	/**
	 * Decision on the UI thread: if the config value txwy_store_review_need_alert is exactly
	 * "false", the store opens at once and the listener is never used. Otherwise a STORE_REVIEW of
	 * 2 suppresses the alert. When STORE_REVIEW_SDK is true the alert shows only for STORE_REVIEW
	 * 3, and when it is false it shows for any value but 2. Example: STORE_REVIEW_SDK true and
	 * STORE_REVIEW 0 shows nothing.
	 */
	public static void storeReview(final Activity activity, final storeReviewListener listener) {
		LogUtil.d(TAG, "storeReview");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String storeReviewValue = XDHelper.getThirdParty(activity, "txwy_store_review_need_alert");
				if(TextUtils.equals("false", storeReviewValue)){
					goStoreReview(activity);
				}else{
					LogUtil.d(TAG, "ui_storeReview");
					if (SP.getInt(activity, Constants.STORE_REVIEW, 0) == 2) {
						LogUtil.d(TAG, "Don't open!!!");
					}else {
						if (SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false)){
							if (SP.getInt(activity, Constants.STORE_REVIEW, 0) == 3){
								XDHelper.setStoreReviewListener(listener);
								XDHelper.showReviewAlert(activity, true);
							}else{
								LogUtil.d(TAG, "SDK Don't open!!!");
							}
						}else {
							XDHelper.setStoreReviewListener(listener);
							XDHelper.showReviewAlert(activity, true);
						}
					}
				}

			}
		});
	}

	/**
	 * Tries the Play Store app through a market URI pinned to com.android.vending. If no activity
	 * handles it, falls back to the web listing URL. The fallback startActivity is outside the
	 * try, so a device with no browser would throw from here.
	 */
	private static void goStoreReview(Activity activity){
		try {
			Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
			goMarket.setPackage("com.android.vending");
			activity.startActivity(goMarket);
		} catch (ActivityNotFoundException e) {
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(goMarket);
		}
	}



    public interface PaymentListener {
        void onPayment(SkuDetails skuDetail);
        void onCancel();
    }    
    /**
     * Time in whole seconds since the epoch of the last accepted feed or share call. All feed
     * methods and shareWithInstagram share it, so one accepted call blocks every one of them for
     * three seconds.
     */
    public static long lastClick = 0;
    public static final void payWithProductID(final Activity ctx, final String product_id, final String orderSN,
                                                final String token, final int level, final PaymentListener delegete) {
        // The whole route choice runs on the UI thread because some branches start activities or
        // show dialogs.
        ctx.runOnUiThread(new Runnable() {
			public void run() {
				LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %d) With Google", product_id, orderSN,token,level));

				// THIRD_PAY picks the route. A value of 2 always goes to the web flow, whatever
				// the level. Values 1 and 3 apply only when level is strictly above
				// THIRD_PAY_LEVEL. Everything else falls through to Google Play. Example:
				// THIRD_PAY 1, THIRD_PAY_LEVEL 10 and level 10 is not above the threshold, so
				// PayHelper is used.
				if(SP.getInt(ctx,Constants.THIRD_PAY,0) == 2){
					// The listener is kept in a shared static field so that the result of
					// XDWayLoginActivity can be routed back to this caller. A later payment call
					// replaces it.
					CometOptions.m_payment_delegete = delegete;
					Intent i = new Intent(ctx, XDWayLoginActivity.class);
					i.putExtra("type", "thirdPay");
					i.putExtra("productid", product_id);
					i.putExtra("svrId", orderSN);
					i.putExtra("mark", token);
					i.putExtra("level", level);
					// Request code 1 is used for every XDWayLoginActivity launch in this class.
					ctx.startActivityForResult(i, 1);
				}else if(SP.getInt(ctx,Constants.THIRD_PAY,0) == 1 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0) ){
					CometUtility.passportShowPayOptions(ctx, product_id, orderSN, token, level, delegete);
				}else if(SP.getInt(ctx,Constants.THIRD_PAY,0) == 3  && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)){
					// Adapts the web-payment callbacks to PaymentListener. A success is reported
					// with a fresh, empty SkuDetails, so callers get no product, price or currency
					// on this route. The will-pay and ad-exchange callbacks are ignored.
					SDKTxwyPassport.payWithWeb(ctx, orderSN, token, level, new PassportPayDelegete() {
						@Override
						public void txwyWillPay(String productID, Number price, String Currency, Number count) {

						}

						@Override
						public void txwyDidPay(String productID, Number price, String Currency, Number count, String mark) {
							delegete.onPayment(new SkuDetails());
						}

						@Override
						public void txwyDidBindAdExchange(String productID, Number price, String Currency, Number count) {

						}

						@Override
						public void txwyPayCancelled(String mark) {
							delegete.onCancel();
						}
					});
				} else {
					// Google Play route: the order, token, product ID, level and listener travel
					// together in a Product, so the listener is called from PayHelper when the
					// purchase ends.
					PayHelper.Product product = new PayHelper.Product(orderSN,token,product_id,level,delegete);
					PayHelper.getInstance(ctx,true).startPayment(product,true);
				}

            }});
    }    
    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> skuDetails);
    }

    /**
     * With THIRD_PAY 2, the inventory comes from the third-party source for the stored APPID
     * (empty string if none is stored), and the listener is passed through unchanged. On the Play
     * route, a null result is replaced by an empty list before the delegate is called.
     */
    public static final void queryWithProducts(Activity context, List<String> listSkus, final ProductQueringListener delegete) {
        LogUtil.d("SDK", String.format("queryWithProducts(%s)", listSkus));
        if(SP.getInt(context,Constants.THIRD_PAY,0) == 2){
			LogUtil.d("SDK","getThirdInventory");
        	ProductQuery.getThirdInventory(context,SP.getString(context,Constants.APPID,""),delegete);
		}else{
			ProductQuery.queryProducts(context, listSkus, new ProductQuery.ProductQueryListener() {
				@Override
				public void onQuery(List<SkuDetails> skuDetailsList) {
					List<SkuDetails> _skuDetailsList;
					if(skuDetailsList == null) {
						_skuDetailsList = new ArrayList<>();
					}else {
						_skuDetailsList = skuDetailsList;
					}
					delegete.onQuery(_skuDetailsList);
				}
			});
		}

    }    
    /**
     * No listener is set here: the activity result goes to whatever
     * CometOptions.m_payment_delegete already holds. The mark is always "" and the level is always
     * 1.
     */
    public static final void payWithWeb(final Activity activity, final String orderSN) {
    	LogUtil.d("SDK", String.format("payWithWeb(%s)", orderSN));
			Intent i = new Intent(activity, XDWayLoginActivity.class);
				i.putExtra("type", "thirdPay");
				i.putExtra("svrId", orderSN);
				i.putExtra("mark", "");
				i.putExtra("level", 1);
			activity.startActivityForResult(i, 1);
    }    
    /**
     * Example: with WEB_PAYMENT_LEVEL 5, level 5 gives true and level 4 gives false. With no
     * stored value the threshold is 0. The level is unboxed for the comparison, so it must not be
     * null.
     */
    public static final boolean isSupportWebPayment(Activity context, final Integer level) {
    	LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", level));

        return level >= SP.getInt(context, Constants.WEB_PAYMENT_LEVEL, 0);

    }


	public interface SignInDelegete {
		void txwyDidPassport();
	}
	public interface feedDelegete {
		void txwyDidFeed(String feedResult);
	}
	public interface InventoryDelegete {
		void txwyDidInventory();
		void txwyDidInventory(List<SkuDetails> listSkuDetails);
	}

	public static void evtCreateRole(Activity ctx) {
	}
	public static void trackAccount(Activity ctx,String accountName, Integer roleLevel) {
		LogUtil.d(TAG, String.format("trackAccount(%s, %s)", accountName, roleLevel));
		SP.putInt(ctx, Constants.ROLE_LEVEL, 1);
		// Account name and role level go to ThirdParty, which forwards them to the tracking back
		// ends.
		ThirdParty.trackAccount(ctx, accountName, roleLevel);
	}
	
	public static void evtCompletedTutorial(Activity ctx) {
		LogUtil.d(TAG, "evtCompletedTutorial");
		ThirdParty.eventCompletedTutorial(ctx);
	}
	
	public static void evtUnlockedAchievement(Activity ctx) {
		LogUtil.d(TAG, "evtUnlockedAchievement");
		ThirdParty.eventUnlockedAchievement(ctx);
	}

	public static void evtTrack(Activity ctx, String evtName) {
		LogUtil.d(TAG, "evtTrack -- evtName : "+ evtName);
		// The event name is passed through unchanged; any mapping of names happens in ThirdParty.
		ThirdParty.evtTrack(ctx,evtName );
	}

	public static void setLanguage(Activity activity, String languageID) {
		LogUtil.d(TAG, String.format("setLanguage(%s)", languageID));
		CometUtility.setLanguage(activity, languageID);
	}
	public static final void bugReport(Activity ctx, String orderSN,String userame,String device) {
		LogUtil.d(TAG, String.format("bugReport(%s, %s, %s)",
				orderSN,userame,device));
        // XDWayLoginActivity reads its extras by type: here the user name goes in "nickname" and
        // the device string in "version".
        Intent i = new Intent(ctx, XDWayLoginActivity.class);
			i.putExtra("type", "bugReport");
			i.putExtra("svrId", orderSN);
			i.putExtra("nickname", userame);
			i.putExtra("version", device);
        ctx.startActivityForResult(i, 1);
	}

	public static final void userCenter(final Activity ctx, final String svrId, final String accountName, final String deviceID) {
		LogUtil.d(TAG, String.format("userCenter(%s, %s, %s)", svrId, accountName, deviceID));
		// A stored UID of 0 means nobody is signed in; a localized toast is shown and no activity
		// starts.
		if (SP.getInt(ctx, Constants.UID, 0) == 0) {
			XDHelper.showToastByLocale(ctx, "USER_NOT_LOGIN");
		} else {
			Intent i = new Intent(ctx, XDWayLoginActivity.class);
			i.putExtra("type", "userCenter");
			i.putExtra("svrId", svrId);
			i.putExtra("nickname", accountName);
			i.putExtra("version", deviceID);
			ctx.startActivityForResult(i, 1);
		}
	}

    /**
     * I Like
     * @param ctx
     * @param svrID
     * @param accountName
     */
    public static void iLikeWithSvrID(Activity ctx, String svrID, String accountName) {
        LogUtil.d(TAG, String.format("iLikeWithSvrID(%s, %s)", svrID, accountName));
        CometPassport.model().iLikeWithSvrID(ctx, svrID, accountName);
    }

	/**
	 * Targets LINE's chat-selection activity directly through an explicit component.
	 */
	public static void shareImageToLine(Activity act, Bitmap bitmap) {
    	LogUtil.d(TAG, "shareImageToLine");
        ComponentName cn = new ComponentName("jp.naver.line.android",
                "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
		Uri imageUri = null;
		try {
			// The image is turned into a shareable URI first. On an IOException or a null URI,
			// this logs and returns without starting anything.
			imageUri = ShareHelper.getImgUri(act, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(imageUri == null){
			LogUtil.e(TAG, "shareImageToLine failed : imageUri == null");
			return;
		}
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        shareIntent.setComponent(cn);
        act.startActivity(Intent.createChooser(shareIntent, ""));
        LogUtil.d(TAG, "shareImageToLine - end");
    }
	public static final void feedWithLink(Activity ctx, String url, final feedDelegete delegete){
		LogUtil.d(TAG, "feedWithLink-onclick");
		// Throttle in whole seconds. Example: lastClick 100 and a call at 102 gives 2, which is
		// below 3, so the call is dropped and the delegate is never called. A call at 103 is
		// accepted.
		long EndClick=System.currentTimeMillis() / 1000;
		//点击一次，其他事件就不能进行，隔三秒才能进入
		if((EndClick-lastClick)>=3) {
			lastClick=EndClick;
			FacebookHelper.model().feedWithLink(ctx, "", url, delegete);
		}

	}

	/**
	 * Same three-second throttle, and the same shared lastClick, as the overload above, but with a
	 * message for the post.
	 */
	public static final void feedWithLink(Activity ctx, String msg,String url, final feedDelegete delegete){
		LogUtil.d(TAG, "feedWithLink-msg--onclick");
		long EndClick=System.currentTimeMillis() / 1000;
		//点击一次，其他事件就不能进行，隔三秒才能进入
		if((EndClick-lastClick)>=3) {
			lastClick=EndClick;
			FacebookHelper.model().feedWithLink(ctx, msg, url, delegete);
		}

	}
    /**
     * Only the bitmap and the delegate are used; photoUrl and caption play no part in the post.
     */
    @Deprecated
    public static final void feedWithImage(Activity ctx,  URL photoUrl,
                                           String caption, Bitmap photoImage, final feedDelegete delegete) {
		LogUtil.d(TAG, "feedWithImage-onclick");
		long EndClick=System.currentTimeMillis() / 1000;
		//点击一次，其他事件就不能进行，隔三秒才能进入
		if((EndClick-lastClick)>=3) {
			lastClick=EndClick;
			FacebookHelper.model().feedWithImage(ctx,  photoImage, delegete);
		}

    }
    public static final void feedWithImage(Activity ctx, Bitmap photoImage, final feedDelegete delegete) {
		LogUtil.d(TAG, "feedWithImage-onclick");
		long EndClick=System.currentTimeMillis() / 1000;
		//点击一次，其他事件就不能进行，隔三秒才能进入
		if((EndClick-lastClick)>=3) {
			lastClick=EndClick;
			FacebookHelper.model().feedWithImage(ctx, photoImage, delegete);
		}
    }
    public static final void shareWithInstagram(Activity ctx, Bitmap photoImage) {
		LogUtil.d(TAG, "shareWithInstagram-onclick");
		long EndClick=System.currentTimeMillis() / 1000;
		//点击一次，其他事件就不能进行，隔三秒才能进入
		if((EndClick-lastClick)>=3) {
			lastClick=EndClick;
			// Shares the feed throttle, so an Instagram share within three seconds of a Facebook
			// feed is dropped.
			FacebookHelper.instagramFeed(ctx, photoImage);
		}

    }

    /**
     * Adapts PaymentListener to PassportPayDelegete. The count is always 1, and the token is
     * passed as the last argument. On the THIRD_PAY 3 route the SkuDetails is empty, so the sku,
     * amount and currency reported are those of an empty object.
     */
    public static final void payWithProductIDv2(final Activity ctx, final String product_id, final String orderSN,
                                                final String token, final int level, final PassportPayDelegete delegete) {
		LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductIDv2(%s, %s, %s, %d) With Google", product_id, orderSN, token, level));
		payWithProductID(ctx, product_id, orderSN, token, level, new PaymentListener() {
			@Override
			public void onPayment(SkuDetails skuDetail) {
				delegete.txwyDidPay(skuDetail.getSku(), skuDetail.getAmount(), skuDetail.getCur(), 1, token);
			}

			@Override
			public void onCancel() {
				delegete.txwyPayCancelled(token);
			}
		});
    }

    /**
     * An empty result calls the no-argument txwyDidInventory, and a non-empty one calls the list
     * overload, so the delegate must implement both.
     */
    public static final void googleInventory(final Activity ctx, final String orderSN, final List<String> listSkus,
                                             final String token, final InventoryDelegete delegete) {
		LogUtil.d(TAG, String.format(Locale.CHINESE, "googleInventory(%s, %s, %s) With Google", orderSN, listSkus, token));
		queryWithProducts(ctx, listSkus, new ProductQueringListener() {
			@Override
			public void onQuery(List<SkuDetails> skuDetails) {
				if (skuDetails.isEmpty()) {
					delegete.txwyDidInventory();
				} else {
					delegete.txwyDidInventory(skuDetails);
				}
			}
		});
    }

    /**
     * The wrapper must be installed before the activity starts because the result is delivered
     * through this static field. A success is reported as product "", price 0, currency "", count
     * 1 and the token.
     */
    public static final void payWithWeb(final Activity ctx, final String orderSN, final String token, final Integer level,
                                        final PassportPayDelegete delegete) {
		LogUtil.d("SDK", "payWithWeb");
		CometOptions.m_payment_delegete = new PaymentListener() {
			@Override
			public void onPayment(SkuDetails skuDetail) {
				delegete.txwyDidPay("", 0, "", 1, token);
			}

			@Override
			public void onCancel() {
				delegete.txwyPayCancelled(token);
			}
		};
		payWithWeb(ctx, orderSN);
    }

    public static void kakaoFeed(Activity act, String charuri, Bitmap bitmap){
		ShareHelper.shareToKakao(act, bitmap, charuri);
    }
    public static void twitterFeed(Activity act,String content,URL charuri, Bitmap bitmap){
		LogUtil.d(TAG, "twitterFeed-onclick");
		// A URL that contains "#FEED_WITH_FACEBOOK" after its first character is posted to
		// Facebook instead of Twitter. The callback ignores the result. A null URL skips this
		// check.
		if(charuri!=null && charuri.toString().indexOf("#FEED_WITH_FACEBOOK")>0){
			FacebookHelper.model().feedWithLink(act, content, charuri.toString(), new feedDelegete() {
				@Override
				public void txwyDidFeed(String msg) {
					if (msg.equals("success")) {

					}
				}
			});
		} else if(Utils.isInstalled(act, "com.twitter.android")){
			LogUtil.d(TAG, "twitterFeed");
			ShareHelper.shareToTwitter(act,content,charuri,bitmap);
		}else{
			LogUtil.d(TAG, "twitter no installed");
			XDHelper.showToastByLocale(act, "MSG_SHARED_ERROR");
		}
    }

    public static void chatroom(Activity activity) {
    }

	@Deprecated
	public static void startPermissionsAlert(Activity activity, int needPermissionCode,boolean antiquePermisson) {
		LogUtil.d(TAG, "startPermissionsAlert");
		// Runtime permissions exist only on API 23 and up, so older devices do nothing. The prompt
		// runs only while HAS_SHOW_PERMISSIONS_ALERT is false and at least one listed permission
		// is missing. This method never sets that flag itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionsChecker mPermissionsChecker;
			mPermissionsChecker = new PermissionsChecker(activity);
			boolean isFirstIn = SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT, false);
			String[] allpermissions = mPermissionsChecker.GetPermissionsList();
			if (!isFirstIn) {
				//如果缺少所需权限
				if (mPermissionsChecker.lacksPermissions(allpermissions)) {
					PermissionsActivity.startActivityForResult(activity, true,antiquePermisson,needPermissionCode, allpermissions);
				}
			}
		}

	}

	public static void requstPermissionForResult(Activity activity, String permission, int needPermissionCode, boolean antiquePermisson){
		LogUtil.d(TAG, "requstPermissionForResult");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionsChecker mPermissionsChecker;
			mPermissionsChecker = new PermissionsChecker(activity);
			// Wraps the single permission so that the same checker and activity can be reused.
			// Unlike the deprecated method, the first argument is false and there is no
			// already-shown check.
			String[] allpermissions = {permission};

			//如果缺少所需权限
			if (mPermissionsChecker.lacksPermissions(allpermissions)) {
				PermissionsActivity.startActivityForResult(activity,false, antiquePermisson,needPermissionCode, allpermissions);
			}
		}
	}

	public static void firebaseMessageSwitch(Activity activity, boolean checked){
		LogUtil.d(TAG, "firebaseMessageSwitch: "+checked);
		// The stored value overrides the config default that isFirbaseMessageSwitchOpen reads.
		SP.putBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH, checked);
	}

	public static boolean getFirbaseMessageSwitchState(Activity activity){
		return isFirbaseMessageSwitchOpen(activity);
	}

	public static boolean isFirbaseMessageSwitchOpen(Activity activity){
		// The default is true unless the config value is exactly "false". Once
		// firebaseMessageSwitch has stored a value, that value wins.
		String thirdParty = XDHelper.getThirdParty(activity,"txwy_terms_default_checked_firebase");
		boolean defaultChecked = true;
		if(TextUtils.equals(thirdParty,"false")){
			defaultChecked = false;
		}
		return SP.getBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH, defaultChecked);
	}

	public static void navigate(Activity act, String url){
		LogUtil.d(TAG, "navigate :" + url);
		// Opens the URL inside XDWayLoginActivity rather than in an external browser.
		Intent i = new Intent(act, XDWayLoginActivity.class);
		i.putExtra("type", "navigate");
		i.putExtra("url", url);
		act.startActivityForResult(i, 1);
	}

    public static void OOAPQuery(final Activity activity, final QueryListener queryListener) {
        LogUtil.d(TAG, "--OOAPQuery--");
        // When nobody is signed in this returns without calling queryListener, so callers must not
        // wait on it.
        if (SP.getInt(activity, Constants.UID, 0) == 0) {
            LogUtil.d(TAG, "--OOAPQuery-- user not login, return");
        } else {
            PayHelper.getInstance(activity,false).queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    LogUtil.d(TAG, "--OOAPQuery--> onQueryInventoryFinished");
                    String productId = "";
                    if(inv != null) {
                        List<String> ownedSkus = inv.getAllOwnedSkusXD();
                        if (!ownedSkus.isEmpty()) {
                            // Picks the first owned SKU whose developer payload is empty. Example:
                            // owned a with payload "x" and owned b with payload "" gives "b". If
                            // none qualify, productId stays "", and inv, which may be null, is
                            // still passed on.
                            for (String owned : ownedSkus) {
                                Purchase purchase = inv.getPurchase(owned);
                                String purchaseData = purchase.getOriginalJson();
                                LogUtil.d(TAG, "purchaseData: "+purchaseData);
                                String currentProductId = purchase.getSku();
                                String payload = purchase.getDeveloperPayload();
                                if(TextUtils.isEmpty(payload)){
                                    productId = currentProductId;
                                }
                                LogUtil.d(TAG, "productID: "+productId);
                                if(!TextUtils.isEmpty(productId)){
                                    LogUtil.d(TAG, "获得product ID："+productId);
                                    break;
                                }
                            }
                        }
                    }

                    LogUtil.d(TAG, "--OOAPQuery--queryListener.onPurcharing start");
                    queryListener.onPurcharing(productId,inv);
                    LogUtil.d(TAG, "--OOAPQuery--queryListener.onPurcharing end");
                }
            });
        }
    }

    public static void OOAPPurchase(final Activity activity, String productID, String svrId, String mark, Inventory inventory, PaymentListener listener) {
        LogUtil.d(TAG, "--OOAPPurchase--");
        // As with OOAPQuery, a UID of 0 ends the call silently and the listener is never called.
        if (SP.getInt(activity, Constants.UID, 0) == 0) {
            LogUtil.d(TAG, "--OOAPPurchase-- user not login, return");
        } else {
            LogUtil.d(TAG, "--OOAPPurchase--OOAPPurchase start");
            PayHelper.getInstance(activity, false).OOAPPurchase( productID,  svrId,  mark, inventory,  listener);
            LogUtil.d(TAG, "--OOAPPurchase--OOAPPurchase end");
        }
    }

    public interface QueryListener {
        void onPurcharing(String productId,Inventory inv);
    }

    public interface PassportPayDelegete {
        void txwyWillPay(final String productID, final Number price, final String Currency, final Number count);
        void txwyDidPay(final String productID, final Number price, final String Currency, Number count, final String uid);
        void txwyDidBindAdExchange(final String productID, final Number price, final String Currency, final Number count);
        void txwyPayCancelled(final String uid);
    }

	public static boolean verifyObbFile(Activity activity, String obbFileName, String checkMd5) {
		LogUtil.d(TAG, "*** verifyObbFile() ***");
		boolean result = false;
		// The OBB directory and the file name are joined with no separator, so obbFileName must
		// begin with "/". Only this first path is hashed; the second is only logged.
		String sdcardObbFile = activity.getObbDir().getPath() + obbFileName;
		String externalObbFile = activity.getObbDir().getAbsolutePath() + obbFileName;
		LogUtil.d(TAG, "verifyObbFile()--> path: " + sdcardObbFile);
		LogUtil.d(TAG, "verifyObbFile()--> path1: " + externalObbFile);

		String sdcardObbFileMd5 = CometUtility.getObbFileMd5(sdcardObbFile);
		LogUtil.d(TAG, "verifyObbFile()--> sdcardObbFileMd5: " + sdcardObbFileMd5);

		// An exact, case-sensitive string match, so checkMd5 must be in the same format as
		// CometUtility's digest. If both are null, the check passes.
		if(TextUtils.equals(sdcardObbFileMd5, checkMd5)){
			LogUtil.d(TAG, "verifyObbFile()--> sdcardObbFileMd5 equals  obbMd5");
			result = true;
		}else{
			LogUtil.d(TAG, "verifyObbFile()--> sdcardObbFileMd5 not equals  obbMd5");
		}

		return result;
	}

}
