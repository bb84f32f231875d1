/*
 * Form view for writing a post. It exposes the subject and content text boxes, and when the
 * provider has an attached monster it shows that monster in two image slots. The images come from
 * MonsterManager, looked up by the monster's id and level.
 */
package com.cyleto.starmon.android.app.board.write;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.util.Logger;

public class BoardWritePostView extends BaseLayout<BoardWritePostProvider> {
	private EditText etContent, etSubject;
	/**
	 * Two slots, filled from the first two entries of the resource array in onUpdate.
	 */
	private ImageView[] ivMonster;

	public BoardWritePostView(BaseActionBarActivity activity, ViewGroup container) {
		super(activity, container);
		setContentView(R.layout.board_write);
	}

	public String getContent() {
		return etContent.getText().toString();
	}

	public String getSubject() {
		return etSubject.getText().toString();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		etSubject = (EditText) findViewById(R.id.board_write_et_subject);
		etContent = (EditText) findViewById(R.id.board_write_et_content);
		ivMonster = new ImageView[2];
		ivMonster[0] = (ImageView) findViewById(R.id.board_write_iv_monster_1);
		ivMonster[1] = (ImageView) findViewById(R.id.board_write_iv_monster_2);
	}

	@Override
	public void onUpdate(BoardWritePostProvider provider) {
		super.onUpdate(provider);

		UserMonster userMonster = provider.getUserMonster();
		// With no monster attached, the images are left as the layout defines them.
		if (userMonster != null) {
			int[] resources = MonsterManager.getManager().getResources(userMonster.getMonsterId(), userMonster.getLevel());
			// If the lookup gives a null array or one with fewer than two entries, the exception
			// is logged and not thrown. In that case the first slot may already have been changed
			// while the second was not.
			try {
				ivMonster[0].setImageResource(resources[0]);
				ivMonster[1].setImageResource(resources[1]);
			} catch (Exception e) {
				Logger.w(e);
			}
		}
	}
}
