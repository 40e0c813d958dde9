package unnamed;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/** Shows image files in image views at one size, through Glide. */
public class StickerImageLoader {
    private final int sizePx;

    public StickerImageLoader(int sizePx) {
        this.sizePx = sizePx;
    }

    public void load(File file, ImageView view) {
        Glide.with(view).load(file).apply(new RequestOptions().override(sizePx)).into(view);
    }
}
