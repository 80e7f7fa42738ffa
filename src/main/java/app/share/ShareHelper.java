/*
 * Shares a web link through the share SDK: a web item built from the title, description, thumbnail
 * and URL is shared to one chosen platform, from the remembered activity. The activity is held by
 * SoftReference so the helper does not keep it alive. The listener only logs start, result, error
 * and cancel.
 */
package app.share;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.SoftReference;

public class ShareHelper {

	public SoftReference<Activity> activityRef;

	public ShareHelper(Activity activity) {
		activityRef = new SoftReference<>(activity);
	}

	public void share(String title, String content, String url, UMImage umImage, SHARE_MEDIA shareMedia) {
		// The url becomes the shared link; title, thumbnail and content describe it.
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setThumb(umImage);
		web.setDescription(content);
		if (activityRef != null) {
			new ShareAction(activityRef.get())
					.withMedia(web)
					.setPlatform(shareMedia)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
							Log.d("===", "开始");
						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							Log.d("===", "结果");
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Log.d("===", "错误");
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Log.d("===", "取消");
						}
					}).share();
		}
	}
}
