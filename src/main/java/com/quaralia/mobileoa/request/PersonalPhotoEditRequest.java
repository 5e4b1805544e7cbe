/*
 * Uploads a new photo for the stored user to PersonalPhoto_Edit_V6. It then purges the current
 * user's photo from the Universal Image Loader memory and disk caches, so the next load fetches
 * the image again. The upload result is returned only after the purge.
 */
package com.quaralia.mobileoa.request;

import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PersonalPhotoEditRequest extends AlertUtil
{
    public String picContentType;
    public String picContent;

    public PersonalPhotoEditRequest(int requestCode, RefreshListener refreshListener)
    {
        super(requestCode, refreshListener);
    }

    @Override
    public Object runTask()
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserGuid", PrefUtil.getConfigValue("MOA_KEY_UserGuid"));
        params.addProperty("picContentType", picContentType);
        params.addProperty("picContent", picContent);
        // The purge below never looks at jo, so it also runs when this result is null.
        JsonObject jo = MoaApiHelper.requestInterface(params, "PersonalPhoto_Edit_V6");

        ImageLoader imageLoader = ImageLoader.getInstance();
        String uri = MoaApiHelper.getCurrentUserPhotoUrl();

        // Keys are matched with contains rather than equals, so every memory entry whose key
        // includes the photo URL is dropped, not just one exact key.
        for (String cacheKey : imageLoader.getMemoryCache().keys())
        {
            if (cacheKey.contains(uri))
            {
                // Removed rather than recycled, as the bitmap may still be on screen.
                imageLoader.getMemoryCache().remove(cacheKey);
            }
        }
        // No disk-cached file exists for the URL on a first upload or after the cache was cleared.
        File file = imageLoader.getDiskCache().get(uri);
        if (file != null) {
            file.delete();
        }
        /* 从缓存删除指定键的图片*/
        imageLoader.getDiskCache().remove(uri);
        return jo;
    }

}
