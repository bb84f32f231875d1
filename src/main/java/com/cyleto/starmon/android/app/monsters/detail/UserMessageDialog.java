/*
 * A dialog that lets the current user write a message, showing their picture and name. It works in
 * one of two modes chosen by the request code in its arguments. Edit mode prefills the existing
 * message and rejects empty text, while action mode shows the existing message only as a hint. OK
 * hands the text to the listener and closes the dialog. If the dialog pauses before a message has
 * been handed over, the listener's onCancel runs, so the listener must be set before the dialog is
 * shown.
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
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseDialogFragment;
import net.garleza.android.lib.widget.CircleImageView;

public class UserMessageDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Codes passed under StringKeySet.request_code. Any value other than REQUEST_ACTION gets the
	 * edit title, but only REQUEST_EDIT gets the empty-text check.
	 */
	public static final int REQUEST_EDIT = 6227;
	public static final int REQUEST_ACTION = 6228;

	private EditText etMessage;

	private int request;
	/**
	 * Set only once a message has been delivered; onPause reads it to decide whether to report a
	 * cancel.
	 */
	private boolean complete;

	public interface OnUserMessageListener {
		void onMessage(String message);

		void onCancel();
	}

	private OnUserMessageListener onUserMessageListener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_message_b_ok:
			String message = etMessage.getText().toString();
			// Only edit mode rejects empty text. The alert leaves the dialog open and complete
			// stays false.
			if (request == REQUEST_EDIT && message.length() == 0) {
				showAlert(R.string.input_comment);
				break;
			}
			// Set before the callback and dismiss, so the onPause that follows the dismiss does
			// not also report a cancel.
			complete = true;
			onUserMessageListener.onMessage(message);
			// falls through: the dialog closes after a message is sent
		case R.id.user_message_iv_close:
			dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to action mode when the key is missing. With no arguments at all, request
			// stays 0, which behaves as edit mode without the empty check.
			request = bundle.getInt(StringKeySet.request_code, REQUEST_ACTION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature must be requested before content is added. The transparent window
		// background leaves only the inflated layout's own background visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return inflater.inflate(R.layout.user_message, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPause also runs when the app goes to the background, so onCancel fires then even
		// though the dialog stays open.
		if (!complete) {
			onUserMessageListener.onCancel();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView tvTitle = (TextView) view.findViewById(R.id.user_message_tv_title);
		etMessage = (EditText) view.findViewById(R.id.user_message_et_message);
		CircleImageView ivThumbnail = (CircleImageView) view.findViewById(R.id.user_message_iv_thumbnail);
		TextView tvName = (TextView) view.findViewById(R.id.user_message_tv_name);

		User user = StarMonApplication.getCurrentUser();

		ivThumbnail.setImageUrl(user.getProfileImgUrl());
		tvName.setText(user.getName());
		// Action mode shows the old message as a hint, so the field starts empty; the other mode
		// puts it in as editable text.
		if (request == REQUEST_ACTION) {
			tvTitle.setText(R.string.guestbook);
			if (user.hasMessage()) {
				etMessage.setHint(user.getMessage());
			}
		} else {
			tvTitle.setText(R.string.comment_edit);
			if (user.hasMessage()) {
				etMessage.setText(user.getMessage());
			}
		}

		view.findViewById(R.id.user_message_b_ok).setOnClickListener(this);
		view.findViewById(R.id.user_message_iv_close).setOnClickListener(this);
	}

	public void setOnUserMessageListener(OnUserMessageListener onUserMessageListener) {
		this.onUserMessageListener = onUserMessageListener;
	}
}
