/*
 * Holds the KakaoTalk link helpers: a lazily created singleton that sends an invite message, with
 * an app button and optionally an image, through KakaoLink. getInstance registers the new instance
 * with the application's disposable resources, and dispose clears the instance, so the next
 * getInstance call builds and registers a fresh one.
 */
package com.cyleto.starmon.android.app.share;

import android.app.Activity;

import com.cyleto.starmon.android.R;
import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.common.Disposable;
import net.garleza.android.lib.util.Logger;

public class ShareManager implements Disposable {
	private static final String TAG = ShareManager.class.getSimpleName();
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ShareManager instance;
	
	public static ShareManager getInstance() {
		if (instance == null) {
			synchronized (ShareManager.class) {
				if (instance == null) {
					instance = new ShareManager();
					// Registration happens only inside the lock on first creation, so each
					// instance is registered once.
					BaseApplication.getBaseApplicationContext().addDisposableResource(instance);
				}
			}
		}
		
		return instance;
	}
	
	@Override
	public void dispose() {
		instance = null;
	}
	
	
	/* ******************************************************************* */
	/*                       카카오 링크                                   */
	/* ******************************************************************* */
	
	public void sendKakaoLink(Activity activity, String initialString) {
		// Null or empty text is replaced by a fixed default invitation message.
		if (initialString == null || initialString.length() == 0) {
			initialString = "신나고 재밌는 스타몬의 세계로 초대합니다.";
		}
		
		try {
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(BaseApplication.getBaseApplicationContext());
			final KakaoTalkLinkMessageBuilder msg = kakaoLink.createKakaoTalkLinkMessageBuilder();
			
			msg.addText(initialString)
			.addAppButton(BaseApplication.getBaseApplicationContext().getString(R.string.move_to_app), 
					new AppActionBuilder().
							addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder().build()).
							build());
			
			kakaoLink.sendMessage(msg.build(), activity);
		} catch (KakaoParameterException e) {
			// Build or send parameter errors are only logged, so the caller does not learn that
			// the message was not sent.
			Logger.wt(TAG, e);
		}
	}
	
	/**
	 * Unlike sendKakaoLink, this lets KakaoParameterException reach the caller, and adds the image
	 * at the given URL with the given width and height.
	 */
	public void sendKakaoLinkWithImage(Activity activity, String initialString, String imageFileUrl, int width, int height) throws KakaoParameterException {
		if (initialString == null || initialString.length() == 0) {
			initialString = "신나고 재밌는 스타몬의 세계로 초대합니다.";
		}
		
		final KakaoLink kakaoLink = KakaoLink.getKakaoLink(BaseApplication.getBaseApplicationContext());
		final KakaoTalkLinkMessageBuilder msg = kakaoLink.createKakaoTalkLinkMessageBuilder();
		
		msg.addText(initialString)
		.addAppButton(BaseApplication.getBaseApplicationContext().getString(R.string.move_to_app), 
				new AppActionBuilder().
						addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder().build()).
						build());

		msg.addImage(imageFileUrl, width, height);
		kakaoLink.sendMessage(msg.build(), activity);
	}
	
}
