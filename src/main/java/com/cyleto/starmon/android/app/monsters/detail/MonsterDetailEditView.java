/*
 * Layout version of the monster edit form, driven by MonsterDetailEditProvider. onCreate binds the
 * two fields and the save button, and onUpdate copies the provider's monster into them. Save
 * checks the input and passes the two strings to the listener instead of changing the monster
 * itself.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

/**
 * モンスター入力画面のレイアウト。
 *
 */
public class MonsterDetailEditView extends BaseLayout<MonsterDetailEditProvider> implements View.OnClickListener {

	/**
	 * モンスター名が入力される編集フィールド。
	 */
	private EditText etName;

	/**
	 * モンスターメッセージが入力される編集フィールド。
     */
	private EditText etMessage;

    private OnMonsterDetailEditViewListener onMonsterDetailEditViewListener;

	public MonsterDetailEditView(BaseActionBarActivity parentActivity, ViewGroup parent) {
		super(parentActivity, parent);
		setContentView(R.layout.monster_detail_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.monster_detail_edit_b_save:
				// 未入力チェック
				String monsterName = etName.getText().toString();
				String monsterMessage = etMessage.getText().toString();
				// The name is checked before the message, so with both empty only the name alert
				// shows. The listener is reached only when both are non-empty, and it must be set
				// by then.
				if (monsterName.length() == 0) {
					showAlert(R.string.input_monster_name);
				} else if (monsterMessage.length() == 0) {
					showAlert(R.string.input_monster_message);
				} else {
					onMonsterDetailEditViewListener.onClickSave(monsterName, monsterMessage);
				}
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 編集フィールド
		etName = (EditText)findViewById(R.id.monster_detail_edit_et_name);
		// The fields are looked up here, so onCreate must run before onUpdate, or the setText
		// calls there hit null fields.
		etMessage = (EditText)findViewById(R.id.monster_detail_edit_et_message);

		// 保存ボタン
		findViewById(R.id.monster_detail_edit_b_save).setOnClickListener(this);
	}

	@Override
	public void onUpdate(MonsterDetailEditProvider provider) {
		super.onUpdate(provider);
		UserMonster userMonster = provider.getuserMonster();
		// Empty strings are written rather than skipped, so text left from an earlier monster is
		// cleared.
		etName.setText((userMonster.isNamedMonster())? userMonster.getMonsterName(): "");
		etMessage.setText((userMonster.hasMessage())? userMonster.getMonsterMessage(): "");
	}

	/**
	 * 編集リスナ。
	 */
	public interface OnMonsterDetailEditViewListener {
		public void onClickSave(String monsterName, String monsterMessage);
	}

	/**
	 * 編集リスナ。
	 * @param onMonsterDetailEditViewListener
	 */
	public void setOnMonsterDetailEditViewListener(OnMonsterDetailEditViewListener onMonsterDetailEditViewListener) {
		this.onMonsterDetailEditViewListener = onMonsterDetailEditViewListener;
	}

}
