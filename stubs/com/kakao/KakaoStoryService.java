// Stand-in for the Kakao Android SDK class com.kakao.KakaoStoryService (not served here;
// KakaoStory cannot be reached from this machine). Nothing leaves the machine: an upload answers
// with paths it makes for the readable files, and a post of uploaded images answers with a story
// id it makes. Both need the Kakao Session stand-in open and answer on the main looper.
package com.kakao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class KakaoStoryService {
    private static final Set<String> uploadedPaths = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Only PHOTO exists here; the SDK enum also has NOTE and LINK.
     */
    public enum StoryType {
        PHOTO
    }

    public static void requestMultiUpload(final KakaoStoryHttpResponseHandler<String[]> responseHandler,
            final List<File> files) {
        final boolean opened = Session.getCurrentSession().isOpened();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    responseHandler.onHttpSessionClosedFailure(new APIErrorResult("The Kakao session is not open."));
                    return;
                }
                if (files == null || files.isEmpty()) {
                    responseHandler.onFailure(new APIErrorResult("No file to upload."));
                    return;
                }
                String[] paths = new String[files.size()];
                for (int i = 0; i < paths.length; i++) {
                    File file = files.get(i);
                    if (file == null || !file.isFile() || !file.canRead()) {
                        responseHandler.onFailure(new APIErrorResult("Cannot read " + file + "."));
                        return;
                    }
                    paths[i] = "/upload/" + UUID.randomUUID() + "/" + file.getName();
                }
                for (String path : paths) uploadedPaths.add(path);
                responseHandler.onHttpSuccess(paths);
            }
        });
    }

    /**
     * storyType is ignored here: every post is checked and answered as a photo story.
     */
    public static void requestPost(final StoryType storyType, final KakaoStoryHttpResponseHandler<MyStoryInfo> responseHandler,
            final Bundle params) {
        final boolean opened = Session.getCurrentSession().isOpened();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    responseHandler.onHttpSessionClosedFailure(new APIErrorResult("The Kakao session is not open."));
                    return;
                }
                String[] imageUrls = params != null ? params.getStringArray(PhotoKakaoStoryPostParamBuilder.KEY_IMAGE_URLS) : null;
                if (imageUrls == null || imageUrls.length == 0) {
                    responseHandler.onFailure(new APIErrorResult("A photo story needs at least one uploaded image."));
                    return;
                }
                for (String imageUrl : imageUrls) {
                    if (!uploadedPaths.contains(imageUrl)) {
                        responseHandler.onFailure(new APIErrorResult("The image " + imageUrl + " was not uploaded."));
                        return;
                    }
                }
                responseHandler.onHttpSuccess(new MyStoryInfo(UUID.randomUUID().toString()));
            }
        });
    }
}
