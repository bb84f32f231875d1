/*
 * Data provider holding the monster for the edit layout. It makes no network request: onFetch
 * calls onUpdate right away, so the layout is filled from the monster given to the constructor.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import com.android.volley.VolleyError;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.net.ResponseListener;

import org.json.JSONObject;

/**
 * モンスター入力画面のデータプロバイダ。
 *
 */
public class MonsterDetailEditProvider extends BaseDataProvider {

	private UserMonster monster;
	
	public MonsterDetailEditProvider(BaseActionBarActivity parentActivity, UserMonster monster) {
		super(parentActivity);
		this.monster = monster;
	}

	/**
	 * 編集処理。何も行いません。
	 * @param responseListener
	 */
	public void edit(ResponseListener<JSONObject> responseListener){

	}

    /**
     * MonsterDetailEditView reads the monster through this getter in its onUpdate.
     */
    public UserMonster getuserMonster() {
		return monster;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		onUpdate();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onResponse(JSONObject response) {
	}

}
