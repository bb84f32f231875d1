/*
 * A dialog lets the player share an image of one of their monsters on Facebook or KakaoStory. It
 * reads the target network and the monster from its arguments, shows two monster drawables, and on
 * Share builds the attachment file on a background thread. That file then goes through a chain of
 * asynchronous callbacks: a Graph photo post, or a KakaoStory upload followed by a photo story
 * post. A first successful share per network also claims an event reward from the game server. The
 * progress bar value marks which step the chain has reached, and error() resets the dialog after
 * any failure.
 */
package com.cyleto.starmon.android.app.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.command.EventFulfillCommand;
import com.cyleto.starmon.android.model.common.EventType;
import com.cyleto.starmon.android.model.response.EventFulfillResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.kakao.APIErrorResult;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoStoryHttpResponseHandler;
import com.kakao.KakaoStoryService;
import com.kakao.MyStoryInfo;
import com.kakao.PhotoKakaoStoryPostParamBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseDialogFragment;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class MonsterGifShareFragment extends BaseDialogFragment implements View.OnClickListener {
	static final String TAG = MonsterGifShareFragment.class.getSimpleName();
	
	/**
	 * Request codes, read from the arguments under StringKeySet.request_code, that choose the
	 * share target.
	 */
	public static final int REQUEST_FACEBOOK = 7307;
	public static final int REQUEST_KAKAO_STORY = 7308;
	public static final int REQUEST_KAKAO_LINK = 7309;

	private UserMonster userMonster;
	private Button bShare;
	ProgressBar progressBar;
	/**
	 * Only dismissed in the shown code, on failure paths and when a KakaoStory post returns.
	 */
	LoadingDialog dialog;
	
	/** 
	 * REQUEST_FACEBOOK, REQUEST_KAKAO_LINK, REQUEST_KAKAO_STORY  
	 */
	int request;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before any view exists, so userMonster and request are set by the
		// time onViewCreated and onClick use them.
		onProcessArguments(getArguments());
		dialog = new LoadingDialog(getActivity());
	}
	
	protected void onProcessArguments(final Bundle args) {
		if (args != null) {
			// A missing code falls back to KakaoStory; a missing monster leaves userMonster null,
			// and onViewCreated then fails.
			request = args.getInt(StringKeySet.request_code, REQUEST_KAKAO_STORY);
			userMonster = (UserMonster) args.getSerializable(StringKeySet.userMonster);
		} else {
			request = REQUEST_KAKAO_STORY;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the dialog window is shown; Android rejects window features requested
		// later.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.monster_gif_share, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The array is indexed at 0 and 1 below, so getResources must return at least two drawable
		// ids for this monster and level.
		int[] monsterDrawables = MonsterManager.getManager().getResources(userMonster.getMonsterId(), userMonster.getLevel());
		ImageView[] ivs = new ImageView[] {
			(ImageView) view.findViewById(R.id.monster_gif_share_monster_1),
			(ImageView) view.findViewById(R.id.monster_gif_share_monster_2)
		};
				
		ivs[0].setImageResource(monsterDrawables[0]);
		ivs[1].setImageResource(monsterDrawables[1]);
		
		view.findViewById(R.id.monster_gif_share_close).setOnClickListener(this);
		
		bShare = (Button) view.findViewById(R.id.monster_gif_share_b_share);
		bShare.setOnClickListener(this);
		
		progressBar = (ProgressBar) view.findViewById(R.id.monster_gif_share_progress);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// The bar stays hidden until a share starts, and createAttachGifFile then makes it
		// visible.
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.monster_gif_share_close:
			// While a share is running, setCancelable(false) also blocks this close button, not
			// only back and outside taps.
			if (isCancelable()) {
				dismiss();
			}
			break;
		case R.id.monster_gif_share_b_share:
			// The button stays disabled until error() re-enables it, which also prevents a second
			// upload chain from starting.
			bShare.setEnabled(false);
			if (request != REQUEST_KAKAO_LINK) {
				createAttachGifFile(userMonster);
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * 파일 만들면서, 동시에 프로그레스바 처리도 해주고, 
	 * 파일 생성이 끝나면, 업로드 시도하도록 해귬!
	 * @param um
	 */
	private void createAttachGifFile(final UserMonster um) {
		setCancelable(false);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		// Progress runs 10 in onPreExecute, 20 once the path exists, then 30 back on the UI thread
		// before the upload starts.
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Only this call runs off the main thread; the progress bar is touched only in the
				// UI-thread callbacks.
				String path = MonsterManager.getManager()
						.createAttachGifFileName(um.getMonsterId(), um.getLevel());
				publishProgress(20);
				return path;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressBar.setProgress(values[0]);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setProgress(10);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressBar.setProgress(30);
				File attachFile = new File(result);
				// Any other code, including REQUEST_KAKAO_LINK, goes down the KakaoStory upload
				// path.
				if (request == REQUEST_FACEBOOK) {
					
					uploadImageFacebook(attachFile);
					
				} else { // REQUEST_KAKAO_STORY, REQUEST_KAKAO_LINK
					List<File> target = new ArrayList<File>(1);
					target.add(attachFile);
					// requestMultiUpload takes a list, so the single file is wrapped in a
					// one-element list.
					uploadGifImageKakao(target);
				}
			}
		}.execute();
	}
	
	/**
	 * 파일 만들면서, 동시에 프로그레스바 처리도 해주고, 
	 * 파일 생성이 끝나면, 업로드 시도하도록 해귬!
	 * @param um
	 */
	private void createAttachJpegFile(final UserMonster um) {
		// Same steps as createAttachGifFile, but builds a JPEG file and always hands it to
		// uploadJpegImageKakao.
		setCancelable(false);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String path = MonsterManager.getManager()
						.createAttachJpegFileName(um.getMonsterId(), um.getLevel());
				publishProgress(20);
				return path;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressBar.setProgress(values[0]);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setProgress(10);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressBar.setProgress(30);
				File attachFile = new File(result);
				List<File> target = new ArrayList<File>(1);
				target.add(attachFile);
				uploadJpegImageKakao(target);
			}
		}.execute();
	}
	
	/**
	 * A successful upload only moves progress to 50 and logs the result; no story post follows.
	 */
	final void uploadJpegImageKakao(List<File> files) {
		setCancelable(false);
		progressBar.setProgress(40);
		try {
			KakaoStoryService.requestMultiUpload(new KakaoStoryHttpResponseHandler<String[]>() {
				protected void onHttpSuccess(String[] uploaded) {
					progressBar.setProgress(50);
					// A null or empty array of uploaded paths counts as a failure, even though the
					// HTTP call succeeded.
					if (uploaded != null && uploaded.length != 0) {
						
						Logger.it(TAG, uploaded.toString());
						
					} else {
						error();
						showAlert(R.string.failure_share);
						dialog.dismiss();
					}
				}
				protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
					error();
					showAlert(errorResult.getErrorMessage());
					dialog.dismiss();
				}
				protected void onFailure(APIErrorResult errorResult) {
					error();
					showAlert(errorResult.getErrorMessage());
					dialog.dismiss();
				}

				@Override
				protected void onNotKakaoStoryUser() {
					error();
					showAlert(R.string.not_kakao_story_user);
					dialog.dismiss();
				}
				
			}, files);
		} catch (Exception e) {
			// Exceptions thrown while starting the request are handled like callback failures:
			// reset the UI, show the message.
			error();
			showAlert(e.getMessage());
			dialog.dismiss();
		}
	}
	
	/**
	 * Second step of the KakaoStory flow: upload the file (progress 40, then 50), then pass the
	 * returned paths to requestPostPhotoKakaoStory.
	 */
	final void uploadGifImageKakao(List<File> files) {
		setCancelable(false);
		progressBar.setProgress(40);
		try {
			KakaoStoryService.requestMultiUpload(new KakaoStoryHttpResponseHandler<String[]>() {
				protected void onHttpSuccess(String[] uploaded) {
					progressBar.setProgress(50);
					if (uploaded != null && uploaded.length != 0) {
						
						// The story body is always the default share text, whatever the monster.
						requestPostPhotoKakaoStory(uploaded, getString(R.string.share_default_text));
			            
						Logger.it(TAG, uploaded.toString());
						
					} else {
						error();
						showAlert(R.string.failure_share);
						dialog.dismiss();
					}
				}
				protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
					error();
					showAlert(errorResult.getErrorMessage());
					dialog.dismiss();
				}
				protected void onFailure(APIErrorResult errorResult) {
					error();
					showAlert(errorResult.getErrorMessage());
					dialog.dismiss();
				}

				@Override
				protected void onNotKakaoStoryUser() {
					error();
					showAlert(R.string.not_kakao_story_user);
					dialog.dismiss();
				}
				
			}, files);
		} catch (Exception e) {
			error();
			showAlert(e.getMessage());
			dialog.dismiss();
		}
	}
	
	/**
	 * Third step: publish the uploaded image paths as a photo story (progress 70).
	 */
	final void requestPostPhotoKakaoStory(String[] uploaded, String content) {
		setCancelable(false);
		progressBar.setProgress(70);
		PhotoKakaoStoryPostParamBuilder builder = new PhotoKakaoStoryPostParamBuilder(uploaded);
		builder.setContent(content);
		try {
			Bundle params = builder.build();
			KakaoStoryService.requestPost(KakaoStoryService.StoryType.PHOTO, new KakaoStoryHttpResponseHandler<MyStoryInfo>() {
				protected void onHttpSuccess(MyStoryInfo storyInfo) {
					dialog.dismiss();
					// A response without a story id is treated as a failed share.
					if (storyInfo.getId() != null) {
						
						successKakaoStoryShare();
						
					} else {
						error();
						showAlert(R.string.failure_share);
					}
				}
				protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
					error();
					showAlert(errorResult.getErrorMessage());
					dialog.dismiss();
				}
				protected void onFailure(APIErrorResult errorResult) {
					error();
					showAlert(errorResult.getErrorMessage());
					dialog.dismiss();
				}

				@Override
				protected void onNotKakaoStoryUser() {
					error();
					showAlert(R.string.not_kakao_story_user);
					dialog.dismiss();
				}
			}, params);
			
		} catch (KakaoParameterException e) {
			// A bad parameter resets the UI with no alert, so the user only sees the bar drop to
			// 0.
			error();
		}
	}
	
	/**
	 * The "kakaostoryShare" preference records that this device already claimed the share reward;
	 * once it is true, later shares skip the server call.
	 */
	final void successKakaoStoryShare() {
		if (BaseSharedPreference.getInstance().getBoolean("kakaostoryShare", false)) {
			
			successAlert();
			
		} else {
			
			RequestTask<EventFulfillCommand, EventFulfillResponse> request = RequestFactory.eventFulFill(new ResponseHandler<EventFulfillResponse>(getActionBarActivity()) {
				@Override
				protected void onComplete(EventFulfillResponse responseData) {
					// The flag is saved before the reward is shown, so a crash in
					// processResponseData cannot let the reward be claimed twice.
					BaseSharedPreference.getInstance().putBoolean("kakaostoryShare", true).commit();
					processResponseData(responseData);
				}
				
				@Override
				protected void onProcessError(HttpStatusCodeException e) {
					// HTTP 423 LOCKED is taken as "reward already claimed": the flag is saved and
					// the share is still reported as a success.
					if ( e.getStatusCode() == HttpStatus.LOCKED ) {
						BaseSharedPreference.getInstance().putBoolean("kakaostoryShare", true).commit();
						error();
						successAlert();
					} else {
						super.onProcessError(e);
					}
				}
				
				@Override
				protected void onError() {
					// error() resets the UI after the handler's default error handling.
					super.onError();
					error();
				}
			}, EventType.EVENT_SHARE_KAKAOSTORY);
			
			RequestQueue.getInstance().execute(request);
			
		}
	}
	
	/**
	 * Facebook twin of successKakaoStoryShare, using the "facebookShare" flag and
	 * EVENT_SHARE_FACEBOOK.
	 */
	final void successFacebookShare() {
		if (BaseSharedPreference.getInstance().getBoolean("facebookShare", false)) {
			
			successAlert();
			
		} else {
			
			RequestTask<EventFulfillCommand, EventFulfillResponse> request = RequestFactory.eventFulFill(new ResponseHandler<EventFulfillResponse>(getActionBarActivity()) {
				@Override
				protected void onComplete(EventFulfillResponse responseData) {
					BaseSharedPreference.getInstance().putBoolean("facebookShare", true).commit();
					processResponseData(responseData);
				}
				
				@Override
				protected void onProcessError(HttpStatusCodeException e) {
					if ( e.getStatusCode() == HttpStatus.LOCKED ) {
						BaseSharedPreference.getInstance().putBoolean("facebookShare", true).commit();
						error();
						successAlert();
					} else {
						super.onProcessError(e);
					}
				}

				@Override
				protected void onError() {
					super.onError();
					error();
				}
			}, EventType.EVENT_SHARE_FACEBOOK);
			
			RequestQueue.getInstance().execute(request);
			
		}
	}

	final void processResponseData(EventFulfillResponse responseData) {
		// The server returns the updated user, which replaces the application's copy before the
		// dialogs show.
		StarMonApplication.setUser(responseData.getUser());
		successAlert();
		// Shows a second dialog, the reward notice with getRewardAmount formatted into the string,
		// after the success alert.
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.event_reward)
		.setMessage(String.format(getString(R.string.event_reward_slot_complete), responseData.getRewardAmount()))
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
	
	/**
	 * Sets progress to 100 and shows a non-cancelable alert, so OK is the only way to leave it.
	 */
	final void successAlert() {
		progressBar.setProgress(100);
		
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.sharing_success)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// error() is called here to make the dialog cancelable again before dismissing it.
				error();
				dismiss();
			}
		})
		.setCancelable(false)
		.show();
	}
	
	/**
	 * Resets the UI to a state where sharing can start again; the success path also calls it
	 * before closing.
	 */
	final void error() {
		setCancelable(true);
		progressBar.setProgress(0);
		bShare.setEnabled(true);
	}
	
	/**
	 * Posts the decoded image to the Graph "/me/photos" edge of the active session, with the
	 * default share text as the message.
	 */
	final void uploadImageFacebook(File attachFile) {
		setCancelable(false);
		Session session = Session.getActiveSession();
		progressBar.setProgress(70);
		Bundle params = new Bundle();
		// The file is decoded into a Bitmap and sent as the "source" parameter, so the post
		// carries pixels rather than the file bytes.
		params.putParcelable("source", getImageFormData(attachFile));
		params.putString(StringKeySet.message, getString(R.string.share_default_text));
		Request request = new Request(session, "/me/photos", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// The post counts as shared only when Graph answered without an error.
				if (response.getError() == null) {
					successFacebookShare();
				} else {
					error();
					showAlert(R.string.failure_share);
				}
			}
		});
		// Returns at once; the callback runs when Graph responds.
		request.executeAsync();
	}
	
	public Bitmap getImageFormData(final File target) {
		return BitmapFactory.decodeFile(target.getPath());
	}
	
}
