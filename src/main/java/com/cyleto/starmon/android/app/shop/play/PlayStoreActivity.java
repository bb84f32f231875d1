/*
 * Runs the shop screen: it links a PlayStoreProvider and a PlayStoreView, buys candy through
 * Google Play In-App Billing, and exchanges powder through a single backend request. A candy click
 * asks the backend for a developer payload and launches the Play purchase flow with it. On success
 * it queries the inventory, and each purchase found there is verified with the backend, consumed
 * on Play, then reported as complete. The same inventory query runs once billing setup finishes,
 * so purchases still owned from earlier go through the same chain. One shared LoadingDialog is
 * shown when a candy or powder request starts and is dismissed on errors or at the final
 * completion.
 */
package com.cyleto.starmon.android.app.shop.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.shop.play.util.IabHelper;
import com.cyleto.starmon.android.app.shop.play.util.IabResult;
import com.cyleto.starmon.android.app.shop.play.util.Inventory;
import com.cyleto.starmon.android.app.shop.play.util.Purchase;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.command.PaymentCompleteCommand;
import com.cyleto.starmon.android.model.command.PaymentCreateCommand;
import com.cyleto.starmon.android.model.command.PaymentVerifyCommand;
import com.cyleto.starmon.android.model.response.DeveloperPayloadResponse;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.mvc.OnProviderListener;

import org.apache.commons.lang3.StringUtils;

public class PlayStoreActivity extends StarMonActivity implements
	PlayStoreView.OnPlayStoreViewListener,
	OnProviderListener<PlayStoreProvider> {
	private static final String TAG = "PlayActivity";
	private PlayStoreProvider provider;
	private PlayStoreView view;
	private static final int REQEUST_PURCHASE = 9001;
	
	@Override
	public int getContentViewId() {
		return 0;
	}
	
	@Override
	public void initialize(PlayStoreProvider provider) {
		// view.onInit runs first with no arguments and then with the provider's list. getList
		// returns the provider's own list object, which onFetch then clears and refills.
		view.onInit();
		view.onInit(provider.getList());
		this.provider.onFetch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to mHelper; the purchase flow below is launched from
		// this activity with request code 9001.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClickCandy(final PaymentItem item) {
		TrackingDelegator.sendEventCandyBankClick(item.value());
		// The Play purchase starts only inside this request's onComplete, once the backend has
		// returned the payload.
		RequestTask<PaymentCreateCommand, DeveloperPayloadResponse> request = RequestFactory.payloadCreate(new ResponseHandler<DeveloperPayloadResponse>(this) {

			@Override
			protected void onComplete(DeveloperPayloadResponse data) {
				// 백앤드에서 리턴해준 개발자 페이로드 값을 launchPurchaseFlow의 extraData로 설정.
				
				// ** SKU는 구글 플레이에 등록된 key 값임.
				mHelper.launchPurchaseFlow(PlayStoreActivity.this, item.value(), 9001, new IabHelper.OnIabPurchaseFinishedListener() {
					// After response. 
					@Override
					public void onIabPurchaseFinished(IabResult result,
							Purchase info) {
						if (mHelper != null) {
							// Only failures dismiss the dialog here; a successful result leaves it
							// visible while the inventory query starts.
							if (!result.isSuccess() && dialog.isShowing()) dialog.dismiss();
							switch(result.getResponse()) {
							case 0:
								// 구매 성공 시 구매내역을 다시 조회하여 검증 요청.
								mHelper.queryInventoryAsync(mInventoryListener);
								Log.d(TAG, "Purchase successful.");
								break;
							// Response codes -1005 and 1 are handled alike and show the canceled
							// toast instead of an alert; any other non-zero code shows an alert
							// with the full result.
							case -1005:
							case 1:
								showToast(R.string.purchase_canceled);
								break;
							default:
								showAlert("Error purchasing: " + result);
								break;
							}
						}
						
						Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);
					}
				}, data.getPayload());
			}
			
			@Override
			protected void onError() {
				super.onError();
				// The loading dialog shown in onStart is dismissed here on error. On success it
				// stays up until the purchase flow fails or the completion request ends.
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			protected void onStart() {
				super.onStart();
				dialog.show();
			}
		}, item);
		
		RequestQueue.getInstance().execute(request);
	}

	@Override
	public void onClickPowder(final PaymentItem item) {
		TrackingDelegator.sendEventCandyBankClick(item.value());
		// Powder exchange does not use Play billing: after the user confirms, one powderExchange
		// request returns the updated user.
		new AlertDialog.Builder(this)
		.setTitle(R.string.exchange_powder)
		.setMessage(translateString(R.string.do_you_want_to_exchange, item.productAmountString(), item.priceString()))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestTask<PaymentCreateCommand, UserResponse> request = RequestFactory.powderExchange(
						new ResponseHandler<UserResponse>(PlayStoreActivity.this) {
					
					@Override
					protected void onComplete(UserResponse data) {
						if(PlayStoreActivity.this.dialog.isShowing()) {
							PlayStoreActivity.this.dialog.dismiss();
						}
						TrackingDelegator.sendEventCandyBankBuyComplete(item.value());
						User user = data.getUser();
						User previousUser = StarMonApplication.getCurrentUser();
						// The exchanged amount is the server's new star powder minus the stored
						// user's, e.g. 1000 before and 40600 after gives 39600. setUser must come
						// after this line, or both users would be the same and the difference
						// zero.
						long amount = user.getStarPowder() - previousUser.getStarPowder();
						// 교환 완료 메시지.
						String message = translateString(R.string.exchanged_powder, item.price(), amount).toString();
						showAlert(message);
						StarMonApplication.setUser(user);
					}
					
					@Override
					protected void onError() {
						super.onError();
						if(PlayStoreActivity.this.dialog.isShowing()) {
							PlayStoreActivity.this.dialog.dismiss();
						}
					}

					@Override
					protected void onStart() {
						super.onStart();
						PlayStoreActivity.this.dialog.show();
					}
				}, item);
				
				RequestQueue.getInstance().execute(request);
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Provider, view and dialog are all created here, so every click handler and listener can
		// use them afterwards.
		provider = new PlayStoreProvider(this);
		view = new PlayStoreView(this);
		view.setOnPlayStoreViewListener(this);
		setContentView(view);
		provider.addListener(this);
		setTitle(R.string.candy_shop);
		dialog = new LoadingDialog(this);
		
		// base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
        // (that you got from the Google Play developer console). This is not your
        // developer public key, it's the *app-specific* public key.
        //
        // Instead of just storing the entire literal string here embedded in the
        // program,  construct the key at runtime from pieces or
        // use bit manipulation (for example, XOR with some other string) to hide
        // the actual key.  The key itself is not secret information, but we don't
        // want to make it easy for an attacker to replace the public key with one
        // of their own and then fake messages from the server.
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        
        // Setup finishes asynchronously. On failure its listener alerts and returns without
        // querying the inventory.
        mHelper.startSetup(new
        	IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						showAlert("Problem setting up In-App Billing: " + result);
						return;
					}
					if (mHelper == null) return;
					mHelper.queryInventoryAsync(mInventoryListener);
				}
			});
	}
	
	@Override
	public void onUpdate(PlayStoreProvider provider) {
		view.onUpdate(provider);
	}
	
	/**
	 * mHelper and dialog are shared by every anonymous listener and handler in this class; both
	 * are assigned in onCreate.
	 */
	IabHelper mHelper;
	LoadingDialog dialog;
	/**
	 * Runs after billing setup and after each successful purchase. For every PaymentItem whose key
	 * has a purchase in the inventory it sends its own verify request, so several owned items
	 * produce several independent verify, consume and complete chains.
	 */
	IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			
			if (mHelper == null) return;
			
			if (result.isSuccess()) {
				Log.d(TAG, "Query inventory was successful.");
				
				for (PaymentItem item : PaymentItem.values()) {
					final Purchase purchase = inv.getPurchase(item.value());
					if (purchase != null) {
						// 페이로드 검증 후 컨슘 처리.
						RequestTask<PaymentVerifyCommand, DeveloperPayloadResponse> request = RequestFactory.payloadVerify(
								new ResponseHandler<DeveloperPayloadResponse>(PlayStoreActivity.this) {
							
							@Override
							protected void onComplete(
									DeveloperPayloadResponse responseData) {
								// StringUtils.isEmpty treats null and "" alike, so consumption
								// starts only when the backend returns a non-empty payload.
								if(!StringUtils.isEmpty(responseData.getPayload())) {
									mHelper.consumeAsync(purchase, mConsumeFinishedListener);
								}
							}
							
							@Override
							protected void onError() {
								super.onError();
								if(dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}, purchase);
						
						RequestQueue.getInstance().execute(request);
					}
				}
			} else {
				// handle failure
				showAlert("Failed to query inventory: " + result);
			}
		}
	};
	
	/**
	 * Runs after Play has consumed a verified purchase. Only a successful result sends the
	 * completion request, and that response carries the user that replaces the stored one.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			
			if (result.isSuccess()) {
				RequestTask<PaymentCompleteCommand, UserResponse> request = RequestFactory.payloadComplete(new ResponseHandler<UserResponse>(PlayStoreActivity.this) {
					@Override
					protected void onComplete(UserResponse responseData) {
						if(PlayStoreActivity.this.dialog.isShowing()) {
							PlayStoreActivity.this.dialog.dismiss();
						}
						// The purchase's own SKU is tracked; it matches a PaymentItem value
						// because the inventory was searched by those values.
						TrackingDelegator.sendEventCandyBankBuyComplete(purchase.getSku());
						showAlert(R.string.purchase_complete);
						StarMonApplication.setUser(responseData.getUser());
					}
					
					@Override
					protected void onError() {
						super.onError();
						if(PlayStoreActivity.this.dialog.isShowing()) {
							PlayStoreActivity.this.dialog.dismiss();
						}
					}
				}, purchase);
				
				RequestQueue.getInstance().execute(request);
		        
				Log.d(TAG, "Consumption successful. Provisioning.");
		    }
		}
	};
}
