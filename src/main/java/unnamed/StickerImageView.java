package unnamed;

import android.content.Context;
import android.widget.ImageView;

/** A square image view: its height is its width. */
public class StickerImageView extends ImageView {

    public StickerImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
