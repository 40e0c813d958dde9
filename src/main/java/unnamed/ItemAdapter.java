/*
 * Binds a list of ItemData to grid cells, using each position as its id. getView reuses or builds
 * a vertical cell of a square image over a text view. It then loads the image URL through Glide,
 * sets the description and attaches a tap that opens the item's store page.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adapter of the promo app grid: each cell shows the item's image and description, and a tap
 * opens the item's store page (the market: link, or the web store when no store app is there).
 */
public class ItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<ItemData> items;

    public ItemAdapter(Context context, List<ItemData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cells this method built, so the cast holds; null means a new cell is
        // needed.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            // The cell is built in code: an image over its description.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LinearLayout.LayoutParams(size, size));
            cell.addView(new TextView(context));
        }
        final ItemData item = items.get(position);
        // Children are reached by index, 0 for the image and 1 for the text, matching the order in
        // which they were added.
        Glide.with(context).load(item.getImageUrl()).into((ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(item.getDescription());
        // The listener is replaced on every bind, so a reused cell opens the item now at this
        // position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When no app handles market:, ActivityNotFoundException sends the tap to the
                    // https store page instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName())));
                }
            }
        });
        return cell;
    }
}
