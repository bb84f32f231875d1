/*
 * Dialog fragment for editing a monster's name and message. onCreate takes the monster from the
 * arguments, and onViewCreated wires the close and save buttons and fills the title and fields
 * from it. Save writes the typed text into that same monster object and hands it to the listener,
 * then the dialog is dismissed. The arguments must hold the monster, and a listener must be set
 * before save, since neither is checked for null.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.BaseDialogFragment;

/**
 * モンスター入力画面。
 * ダイアログ Fragment。
 *
 */
public class MonsterDetailEditDialog extends BaseDialogFragment implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no break, save falls through to the close case, so the dialog is dismissed
            // right after the listener returns.
            case R.id.monster_detail_edit_b_save:
                // 保存後、そのまま閉じる
                onClickSave(etName.getText().toString(), etMessage.getText().toString());
            case R.id.monster_detail_edit_iv_close:
                this.dismiss();
                break;
        }
    }

    /**
     * モンスター名、メッセージを保存します。
     * @param monsterName
     * @param monsterMessage
     */
    public void onClickSave(String monsterName, String monsterMessage) {
        // Changes the monster object taken from the arguments in place; empty strings are stored
        // as they are, since no input check is made here.
        userMonster.setMonsterName(monsterName);
        userMonster.setMonsterMessage(monsterMessage);
        onMonsterDetailEditListener.onEdit(userMonster);
    }

    /**
     * モンスター名が入力される編集フィールド。
     */
    private EditText etName;

    /**
     * モンスターメッセージが入力される編集フィールド。
     */
    private EditText etMessage;

    /**
     * 表示されたモンスターデータ。
     */
    private UserMonster userMonster;

    /**
     * 編集リスナ。
     */
    private OnMonsterDetailEditListener onMonsterDetailEditListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onProcessArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The title bar is removed and the window background made transparent before the layout is
        // inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.monster_detail_edit, container, false);
    }

    /**
     * 入力されたデータを処理します。
     * @param args
     */
    protected void onProcessArguments(Bundle args) {
        if (args != null) {
            // Without arguments, userMonster stays null and onViewCreated would throw when it
            // fills the title.
            userMonster = (UserMonster)args.getSerializable(StringKeySet.userMonster);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 閉じるボタン
        view.findViewById(R.id.monster_detail_edit_iv_close).setOnClickListener(this);

        // 保存ボタン
        view.findViewById(R.id.monster_detail_edit_b_save).setOnClickListener(this);

        // タイトル
        TextView tvTitle = (TextView)view.findViewById(R.id.monster_detail_edit_tv_title);
        // An unnamed monster gets the text from getEmptyName() as its title, while its name field
        // is left empty.
        tvTitle.setText((userMonster.isNamedMonster())? userMonster.getMonsterName(): userMonster.getEmptyName());

        // 編集フィールド
        etName = (EditText)view.findViewById(R.id.monster_detail_edit_et_name);
        etMessage = (EditText)view.findViewById(R.id.monster_detail_edit_et_message);

        // 入力項目を表示
        if (userMonster.isNamedMonster()) {
            etName.setText(userMonster.getMonsterName());
        }

        // Each field is filled only when a value exists, so an empty field means no name or
        // message has been set yet.
        if (userMonster.hasMessage()) {
            etMessage.setText(userMonster.getMonsterMessage());
        }

    }

    /**
     * 編集リスナ。
     */
    public interface OnMonsterDetailEditListener {
        public void onEdit(UserMonster userMonster);
    }

    /**
     * 編集リスナ。
     * @param onMonsterDetailEditListener
     */
    public void setOnMonsterDetailEditListener(OnMonsterDetailEditListener onMonsterDetailEditListener) {
        this.onMonsterDetailEditListener = onMonsterDetailEditListener;
    }

}
