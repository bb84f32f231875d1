/*
 * Shares an image to Facebook or Kakao Story from a dialog, then reports the share to the game
 * server and shows the reward it returns. Once the view exists, an AsyncTask decodes a drawable
 * and writes it to an attachment file. The `request` field then picks the route. Facebook posts
 * the bitmap to `/me/photos`. Kakao Story first uploads the file to get image URLs, then posts a
 * photo story with them. A successful share sends an event-fulfill request whose response updates
 * the user and opens the reward dialog. All steps share one progress bar and switch cancelability
 * off while work is pending.
 */
package com.cyleto.starmon.android.app.event.propagate;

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
import android.widget.ProgressBar;

import com.cyleto.starmon.android.R;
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

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.app.BaseDialogFragment;
import net.garleza.android.lib.util.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Dialog that runs the whole share flow by itself: showing it starts the upload, and it closes
 * itself after the success alert is confirmed.
 */
public class EventPropagateFragment extends BaseDialogFragment {
    static final String TAG = EventPropagateFragment.class.getSimpleName();

    /**
     * The two values below are compared against `request` to choose the share target; callers pass
     * one of them under `StringKeySet.request_code`.
     */
    public static final int REQUEST_FACEBOOK_PROPAGATE = 7310;
    public static final int REQUEST_KAKAO_STORY_PROPAGATE = 7311;

    /**
     * Share target, holding one of the two request constants. With no argument it defaults to
     * Kakao Story.
     */
    int request;

    /**
     * Assigned in onViewCreated and used by every later step to show progress. Its stages are
     * 10/20/30 for file creation, 40/50 for the Kakao upload, 70 for the post or Facebook request,
     * and 100 on success.
     */
    ProgressBar progressBar;

    /**
     * Drawable resource that gets written to the attachment file; it defaults to
     * `R.drawable.icon_512`.
     */
    int imageResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before any view exists, so `request` and `imageResId` are set
        // by the time onViewCreated starts the file task.
        onProcessArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens here ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.event_propagate, container, false);
    }

    /**
     * 전달받은 arguments에서 필요한 파라미터를 추출한다.
     *
     * @param arg arguments
     */
    protected void onProcessArguments(Bundle arg) {
        // With a null bundle, or a bundle missing either key, the same defaults apply: a Kakao
        // Story share of `icon_512`.
        if(arg != null) {
            request = arg.getInt(StringKeySet.request_code, REQUEST_KAKAO_STORY_PROPAGATE);
            imageResId = arg.getInt("image", R.drawable.icon_512);
        } else {
            request = REQUEST_KAKAO_STORY_PROPAGATE;
            imageResId = R.drawable.icon_512;
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The bar must be found before createAttachJpegFile runs, because that task and every
        // callback after it write to `progressBar` without a null check.
        progressBar = (ProgressBar) v.findViewById(R.id.event_propagate_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        // The share starts as soon as the view exists; the user takes no action to begin it.
        createAttachJpegFile();
    }

    private void createAttachGifFile(final UserMonster userMonster) {
        // The dialog stays non-cancelable until error() or a successful finish makes it cancelable
        // again.
        setCancelable(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        new AsyncTask<Void, Integer, String> () {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setProgress(10);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                progressBar.setProgress(values[0]);
            }

            @Override
            protected String doInBackground(Void... params) {
                // The GIF file name comes from the monster's id and level. The file is built in
                // the background because only onPostExecute runs on the main thread, where the bar
                // may be touched.
                String fileName = MonsterManager.getManager().createAttachGifFileName(userMonster.getMonsterId(), userMonster.getLevel());
                publishProgress(20);
                return fileName;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setProgress(30);

                // `s` is the path returned by doInBackground, wrapped as a File for the upload
                // step.
                File attachFile = new File(s);
                if(request == REQUEST_KAKAO_STORY_PROPAGATE) {
                    uploadImageFacebook(attachFile);
                } else {
                    List<File> filePaths = new ArrayList<File>(1);
                    filePaths.add(attachFile);
                    uploadGifImageKakao(filePaths);
                }
            }
        }.execute();
    }

    /**
     * Runs on the main thread and converts `imageResId` into a JPEG file, then hands that file to
     * the chosen uploader. Progress moves 0 → 10 (pre) → 20 (background done) → 30 (post).
     */
    private void createAttachJpegFile() {
        setCancelable(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        new AsyncTask<Void, Integer, String> () {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setProgress(10);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                progressBar.setProgress(values[0]);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Decoding and writing the file happen off the main thread.
                Bitmap image = BitmapFactory.decodeResource(BaseApplication.getBaseApplicationContext().getResources(),
                        EventPropagateFragment.this.imageResId);
                // The returned string is treated as a file path in onPostExecute.
                String fileName = MonsterManager.getManager().createAttachJpegFileName(image);
                publishProgress(20);
                return fileName;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setProgress(30);

                File attachFile = new File(s);
                // Any value other than the Facebook constant falls through to Kakao Story, so an
                // unexpected request code still shares to Kakao Story. The Kakao uploader takes a
                // list, so the single file is wrapped in a one-element list.
                if(request == REQUEST_FACEBOOK_PROPAGATE) {
                    uploadImageFacebook(attachFile);
                } else {
                    List<File> filePaths = new ArrayList<File>(1);
                    filePaths.add(attachFile);
                    uploadGifImageKakao(filePaths);

                }
            }
        }.execute();
    }

    /**
     * Shared failure reset: it makes the dialog cancelable again and empties the bar, but leaves
     * the dialog open. Each failure path calls it before showing an alert.
     */
    final void error() {
        setCancelable(true);
        progressBar.setProgress(0);
    }

    /**
     * Handles a fulfilled event. It stores the updated user, opens the success alert (which sets
     * the bar to 100), then opens a second dialog with the reward amount formatted into the reward
     * string.
     */
    final void processResponseData(EventFulfillResponse result) {
        StarMonApplication.setUser(result.getUser());
        successAlert();

        String reward = String.format(getString(R.string.event_reward_star_powder_complete), result.getRewardAmount());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.event_reward)
                .setMessage(reward)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * 카카오스토리 메시지 전달
     *
     * @param urls   이미지 업로드 후 서버에서 내려 주는 image urls
     * @param content 카카오스토리 내용
     */
    final void requestPostPhotoKakaoStory(String[] urls, String content) {
        setCancelable(false);
        // The bar jumps from 50 (upload done) to 70 while the story is posted.
        progressBar.setProgress(70);

        PhotoKakaoStoryPostParamBuilder builder = new PhotoKakaoStoryPostParamBuilder(urls);
        builder.setContent(content);
        try {
            // build() can throw KakaoParameterException, for example when the URL array is
            // rejected. In that case the flow resets through error() and shows no alert.
            Bundle sendParam = builder.build();
            KakaoStoryService.requestPost(KakaoStoryService.StoryType.PHOTO,
                    new KakaoStoryHttpResponseHandler<MyStoryInfo>() {
                        @Override
                        protected void onHttpSuccess(MyStoryInfo result) {
                            // The post counts as successful only when the returned story has an
                            // id. Only then is the server told about the share.
                            if (result.getId() != null) {
                                successKakaoStoryShare();
                            } else {
                                error();
                                showAlert(R.string.failure_share);
                            }
                        }

                        @Override
                        protected void onNotKakaoStoryUser() {
                            error();
                            showAlert(R.string.not_kakao_story_user);
                        }

                        @Override
                        protected void onFailure(APIErrorResult result) {
                            error();
                            showAlert(result.getErrorMessage());
                        }

                        @Override
                        protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                            error();
                            showAlert(errorResult.getErrorMessage());
                        }
                    }, sendParam);
        } catch (KakaoParameterException e) {
            error();
        }
    }

    /**
     * Sets the bar to 100 and shows a non-cancelable message. Its OK button restores cancelability
     * through error() and then dismisses this fragment, which ends the flow.
     */
    final void successAlert() {
        progressBar.setProgress(100);

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sharing_success)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        error();
                        dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Tells the server about a Facebook share via `EventType.EVENT_PROPAGATE_FACEBOOK`. It is
     * called only after the photo post returns with no error.
     */
    final void successFacebookShare() {
        RequestTask<EventFulfillCommand, EventFulfillResponse> task = RequestFactory.eventFulFill(new ResponseHandler<EventFulfillResponse>(getActionBarActivity()){
            @Override
            protected void onComplete(EventFulfillResponse result) {
                processResponseData(result);
            }

            @Override
            protected void onError() {
                super.onError();
                error();
            }

            @Override
            protected void onProcessError(HttpStatusCodeException e) {
                // An HTTP LOCKED response is not handled as a failure. The bar is reset and the
                // success alert is shown, but no reward dialog opens and the user is not updated.
                // Any other status goes to the base handler.
                if(e.getStatusCode() == HttpStatus.LOCKED) {
                    error();
                    successAlert();
                } else
                    super.onProcessError(e);
            }
        }, EventType.EVENT_PROPAGATE_FACEBOOK);

        // The task is queued on the shared RequestQueue singleton; the handler's callbacks run
        // when it completes.
        RequestQueue.getInstance().execute(task);
    }

    /**
     * Kakao Story twin of successFacebookShare. It differs only in sending
     * `EventType.EVENT_PROPAGATE_KAKAOSTORY`, and treats LOCKED the same way.
     */
    final void successKakaoStoryShare() {
        RequestTask<EventFulfillCommand, EventFulfillResponse> task = RequestFactory.eventFulFill(new ResponseHandler<EventFulfillResponse>(getActionBarActivity()){
            @Override
            protected void onComplete(EventFulfillResponse result) {
                processResponseData(result);
            }

            @Override
            protected void onError() {
                super.onError();
                error();
            }

            @Override
            protected void onProcessError(HttpStatusCodeException e) {
                if(e.getStatusCode() == HttpStatus.LOCKED) {
                    error();
                    successAlert();
                } else
                    super.onProcessError(e);
            }
        }, EventType.EVENT_PROPAGATE_KAKAOSTORY);

        RequestQueue.getInstance().execute(task);
    }

    /**
     *  이미지 업로드
     * @param filePaths 이미지 업로드 할 파일 리스트
     */
    final void uploadGifImageKakao(List<File> filePaths) {
        setCancelable(false);
        progressBar.setProgress(40);

        try {
            KakaoStoryService.requestMultiUpload(new KakaoStoryHttpResponseHandler<String[]>() {
                @Override
                protected void onHttpSuccess(String[] result) {
                    progressBar.setProgress(50);
                    // A null or empty URL array counts as a failed share, so no story is posted.
                    if (null != result && result.length != 0) {
                        requestPostPhotoKakaoStory(result, getString(R.string.share_default_text));
                        Logger.it(TAG, result.toString());
                     } else {
                        error();
                        showAlert(R.string.failure_share);
                    }
                }

                @Override
                protected void onNotKakaoStoryUser() {
                    error();
                    showAlert(R.string.not_kakao_story_user);
                }

                @Override
                protected void onFailure(APIErrorResult result) {
                    error();
                    showAlert(result.getErrorMessage());
                }

                @Override
                protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                    error();
                    showAlert(errorResult.getErrorMessage());
                }
            }, filePaths);
        } catch(Exception e) {
            error();
            showAlert(e.getMessage());
        }
    }

    /**
     * Uploads the files in the same way as uploadGifImageKakao. On a non-empty result it only logs
     * and posts no story.
     */
    private void uploadJpegImageKakao(List<File> filePaths) {
        setCancelable(false);
        progressBar.setProgress(40);

        try {
            KakaoStoryService.requestMultiUpload(new KakaoStoryHttpResponseHandler<String[]>() {
                @Override
                protected void onHttpSuccess(String[] result) {
                    progressBar.setProgress(50);
                    if (null != result && result.length != 0) {
                        Logger.it(TAG, result.toString());
                    } else {
                        showAlert(R.string.failure_share);
                    }
                }

                @Override
                protected void onNotKakaoStoryUser() {
                    error();
                    showAlert(R.string.not_kakao_story_user);
                }

                @Override
                protected void onFailure(APIErrorResult result) {
                    error();
                    showAlert(result.getErrorMessage());
                }

                @Override
                protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                    error();
                    showAlert(errorResult.getErrorMessage());
                }
            }, filePaths);
        } catch(Exception e) {
            // The failure path here clears the bar directly and leaves cancelability unchanged.
            progressBar.setProgress(0);
            showAlert(e.getMessage());
        }
    }

    /**
     * 페이스북 사진 업로드
     *
     * @param file 이미지 업로드 할 파일
     */
    final void uploadImageFacebook(File file) {
        setCancelable(false);
        // The session is read as it currently stands; this method does not open a session or check
        // one.
        Session session = Session.getActiveSession();
        progressBar.setProgress(70);

        Bundle params = new Bundle();
        params.putParcelable("source", getImageFormData(file));
        params.putString(StringKeySet.message, getString(R.string.share_default_text));

        // Inside this method the local `request` hides the int field of the same name.
        Request request = new Request(session, "/me/photos", params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Both a null response and a response carrying an error count as a failed share;
                // only a clean response goes on to the server fulfill call.
                if (response != null && response.getError() == null) {
                    successFacebookShare();
                } else {
                    error();
                    showAlert(R.string.failure_share);
                }
            }
        });

        // The request runs asynchronously, and its callback drives the next step of the flow.
        request.executeAsync();
    }

    /**
     * Decodes the whole file into memory at full size; the result is passed straight to the
     * Facebook request as its image data.
     */
    public Bitmap getImageFormData(File file) {
        String filePath = file.getPath();
        return BitmapFactory.decodeFile(filePath);
    }

}
