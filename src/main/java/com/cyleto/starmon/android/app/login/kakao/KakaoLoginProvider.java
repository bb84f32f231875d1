/*
 * Data provider for the Kakao login screen that holds no data. Fetching only signals an update,
 * and clearing reports false.
 */
package com.cyleto.starmon.android.app.login.kakao;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class KakaoLoginProvider extends BaseDataProvider {

	public KakaoLoginProvider(BaseActionBarActivity baseActionBarActivity) {
		super(baseActionBarActivity);
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		onUpdate();
	}

}
